/*
 * Wraps an API response whose result bundle carries a local file path under the response_json key,
 * exposing it as a File and judging success from the HTTP status and whether that file exists.
 */
package talvator.datasync;

import android.os.Bundle;

import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.io.File;

/**
 * Response for retrieving a feed file
 */
public class GetFeedFileResponse extends ApiResponse {

    private static final String TAG = "GetFeedFileResponse";

    private final File file;

    public GetFeedFileResponse(ApiRequest request, Bundle resultData, int resultCode) {
        super(request, resultData, resultCode);

        // A null bundle, a failed read or an empty path all leave file null.
        String filePath = null;
        try {
            if(resultData != null)
                filePath = resultData.getString("response_json");
        } catch (Exception e) {
            Log.e(TAG, "Failed to read file path", e);
        }
        file = FileSystemUtils.isEmpty(filePath) ? null : new File(filePath);
    }

    @Override
    public boolean isSuccess() {
        // 206 counts as success without checking the file; 200 also needs an existing regular
        // file.
        return httpStatus == 206 || (httpStatus == 200
                && FileSystemUtils.isFile(file));
    }

    public File getFile() {
        return file;
    }
}
