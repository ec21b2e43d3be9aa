/*
 * Response for a server group list request; it parses the group list once, in the constructor,
 * from the response JSON.
 */
package talvator.datasync;

import android.os.Bundle;

import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.coremap.log.Log;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * Server group list response
 */
public class ServerGroupsResponse extends ApiResponse {

    private static final String TAG = "GetServerGroupsResponse";

    // Parsed group list (null on error)
    private final List<com.galdetix.android.http.rest.d> groups;

    public ServerGroupsResponse(ApiRequest request, Bundle extras,
            int responseCode) {
        super(request, extras, responseCode);
        // Groups stay null when there is no response data or parsing throws; the error is logged,
        // not rethrown.
        List<com.galdetix.android.http.rest.d> groups = null;
        try {
            JSONData json = this.responseData;
            if (json != null)
                groups = com.galdetix.android.http.rest.d.b(json.getEndpoint());
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse JSON", e);
        }
        this.groups = groups;
    }

    @Override
    public boolean isSuccess() {
        // Success needs both HTTP 200 and a parsed list, so a 200 with unparseable data still
        // counts as a failure.
        return this.httpStatus == HttpURLConnection.HTTP_OK
                && this.groups != null;
    }

    public List<com.galdetix.android.http.rest.d> getGroups() {
        return this.groups;
    }
}
