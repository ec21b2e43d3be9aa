/*
 * Wraps an API response and reads a mission role from the "data" child of its JSON body.
 */
package talvator.datasync;

import android.os.Bundle;

import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.coremap.log.Log;

import java.net.HttpURLConnection;

public class GetFeedRoleResponse extends ApiResponse{

    private final static String LOG_TAG = "GetFeedRoleResponse";

    private final MissionRole role;

    public GetFeedRoleResponse(ApiRequest request, Bundle responseBundle, int statusCode) {
        super(request, responseBundle, statusCode);

        // The role stays SUBSCRIBER when there is no response data or parsing throws. It is null
        // only if fromJSON returns null, which is the one case where isSuccess fails on HTTP 200.
        MissionRole feedRole = MissionRole.SUBSCRIBER;
        try {

            if(responseData != null)
                feedRole = MissionRole.fromJSON(responseData.getChild("data"));

        } catch(Exception e) {
            Log.e(LOG_TAG, "Failed to parse JSON", e);
        }

        role = feedRole;
    }

    @Override
    public boolean isSuccess() {
        return httpStatus == HttpURLConnection.HTTP_OK && role != null;
    }

    public MissionRole getRole() {
        return role;
    }
}
