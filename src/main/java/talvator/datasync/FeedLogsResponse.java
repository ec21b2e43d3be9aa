package talvator.datasync;

import android.os.Bundle;

import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.coremap.log.Log;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * Response object when attempting to fetch logs for a feed
 * The logs are read from the "data" entry of the response
 */
public class FeedLogsResponse extends ApiResponse {

    private static final String TAG = "GetFeedLogsResponse";

    private final List<ContentData> logs;

    public FeedLogsResponse(ApiRequest request, Bundle data, int status) {
        super(request, data, status);

        // A parse failure is logged and leaves logs null, which isSuccessful then reports as
        // failure.
        List<ContentData> logs = null;
        try {
            JSONData json = this.responseData;
            if (json != null)
                logs = json.getList("data", getFeed(), ContentData.class);
        } catch (Exception e) {
            Log.w(TAG, "Failed to serialize logs", e);
        }
        this.logs = logs;
    }

    public List<ContentData> getLogs() {
        return logs;
    }

    @Override
    public boolean isSuccess() {
        // Success needs both HTTP 200 and a parsed log list; a 200 with unreadable data still
        // fails.
        return httpStatus == HttpURLConnection.HTTP_OK && logs != null;
    }
}
