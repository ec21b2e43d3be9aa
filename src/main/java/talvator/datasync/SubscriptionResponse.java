/*
 * Reads an optional token, client UID and role from the response body's data object during
 * construction. Each value is taken only if its key is present; the role defaults to SUBSCRIBER.
 */
package talvator.datasync;

import android.os.Bundle;

import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.coremap.log.Log;

public class SubscriptionResponse extends ApiResponse {

    private static final String TAG = "PutFeedSubscriptionResponse";

    private final String token;
    private final MissionRole role;
    private final String clientUid;

    public SubscriptionResponse(ApiRequest request, Bundle reqData, int status) {
        super(request, reqData, status);
        MissionRole role = MissionRole.SUBSCRIBER;
        String token = null;
        String clientUid = null;
        try {
            if (this.responseData != null) {
                // Any exception while parsing is logged. Values read before it are kept, and the
                // rest stay at their defaults.
                JSONData data = this.responseData.getChild("data");
                if (data.x("token"))
                    token = data.p("token", null);
                if (data.x("clientUid"))
                    clientUid = data.p("clientUid", null);
                if (data.x("role")) {
                    JSONData roleObj = data.getChild("role");
                    role = MissionRole.fromJSON(roleObj);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse JSON", e);
        }
        // The final fields are assigned after the try, so they are set exactly once even when
        // parsing fails.
        this.token = token;
        this.clientUid = clientUid;
        this.role = role;
    }

    public MissionRole getRole() {
        return role;
    }

    public String getToken() {
        return this.token;
    }

    public String getClientUid() {
        return this.clientUid;
    }
}
