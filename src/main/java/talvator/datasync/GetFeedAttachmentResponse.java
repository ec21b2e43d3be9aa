/*
 * Parses an attachment download response. The constructor builds a FeedAttachment from
 * responseData and a File from the bundle's local_path. isSuccess accepts the result only when the
 * status is 200, that path is a file and the attachment parsed.
 */
package talvator.datasync;

import android.os.Bundle;

import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.io.File;
import java.net.HttpURLConnection;

public class GetFeedAttachmentResponse extends ApiResponse {

    private static final String TAG = "GetFeedAttachmentResponse";

    private final FeedAttachment attachment;
    private final File localFile;

    public GetFeedAttachmentResponse(final ApiRequest originator,
            final Bundle resultData, final int httpStatus) {
        super(originator, resultData, httpStatus);

        FeedAttachment attachment = null;
        String path = null;
        // A thrown exception is logged, and any value not yet assigned stays null; if
        // FeedAttachment throws first, path is never read, so localFile ends up null too.
        try {
            if (responseData != null)
                attachment = new FeedAttachment(responseData);
            if (resultData != null)
                path = resultData.getString("local_path");
        } catch (Exception e) {
            Log.e(TAG, "Failed to get file details", e);
        }

        // An empty or missing local_path gives null rather than a File built from an empty string.
        this.localFile = FileSystemUtils.isEmpty(path) ? null
                : new File(path);
        this.attachment = attachment;
    }

    @Override
    public boolean isSuccess() {
        return httpStatus == HttpURLConnection.HTTP_OK
                && FileSystemUtils.isFile(localFile)
                && attachment != null;
    }

    public FeedAttachment getAttachment() {
        return attachment;
    }

    public File getLocalFile() {
        return localFile;
    }

    /**
     * @return Details of the attachment's content, as the server sent them
     */
    public ContentDetails getDetails() {
        // Built anew on each call; with no response data it gets null instead of the data child.
        return new ContentDetails(responseData != null
                ? responseData.getChild("data") : null);
    }
}
