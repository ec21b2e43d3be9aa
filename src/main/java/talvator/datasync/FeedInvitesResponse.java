/*
 * Parses a feed-invites response. After the base constructor fills responseData, each element of
 * its "data" array becomes a FeedInvite tagged with the request's server connect string. JSON
 * objects use the object constructor and anything else is passed as text. Any parse exception
 * leaves invites null, which isSuccess treats as failure.
 */
package talvator.datasync;

import android.os.Bundle;

import com.galdetix.coremap.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Get feed invites response
 */
public class FeedInvitesResponse extends ApiResponse
{
    private static final String LOG_TAG = "GetFeedInvitesResponse";

    private final List<FeedInvite> invites;

    public FeedInvitesResponse(ApiRequest request, Bundle bundle, int httpStatus)
    {
        super(request, bundle, httpStatus);

        List<FeedInvite> invites = new ArrayList<>();

        try {
            // With no response data the list stays empty, so a 200 status with no body still
            // counts as success.
            if (this.responseData != null) {

                String serverConnectString = request.getServerConnectString();

                // A missing key or a value that is not an array throws here and is caught below.
                JSONArray data = (JSONArray) responseData.get("data");
                for (int i = 0; i < data.length(); i++) {
                    Object obj = data.get(i);
                    FeedInvite invite = obj instanceof JSONObject
                            ? new FeedInvite(serverConnectString, (JSONObject)obj)
                            : new FeedInvite(serverConnectString, String.valueOf(obj));
                    invites.add(invite);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to parse JSON", e);
            // Null rather than a partly filled list, so a failure partway through is not reported
            // as success.
            invites = null;
        }

        this.invites = invites;
    }

    @Override
    public boolean isSuccess()
    {
        return this.httpStatus == 200 && invites != null;
    }

    public List<FeedInvite> getInvites()
    {
        return this.invites;
    }
}
