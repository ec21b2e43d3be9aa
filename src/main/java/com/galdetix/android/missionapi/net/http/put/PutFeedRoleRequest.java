/*
 * Describes a queued change of one client's role in a feed. The client UID and the role's enum
 * name go into the endpoint's query. toJSON and the JSONObject constructor let the queue store and
 * rebuild both values.
 */
package com.galdetix.android.missionapi.net.http.put;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.MissionRole;
import talvator.datasync.PublishQueue;
import talvator.datasync.TextUtils;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Set the role of a user in a feed
 */
public class PutFeedRoleRequest extends ApiRequest {

    private static final String TAG = "PutFeedRoleRequest";

    /**
     * UID of the client whose role changes; the endpoint uses this value, not the device's own
     * UID.
     */
    private final String clientUid;

    private final MissionRole role;

    public PutFeedRoleRequest(Feed feed, String clientUid, MissionRole role) {
        super(feed);
        this.clientUid = clientUid;
        this.role = role;
    }

    public PutFeedRoleRequest(JSONObject jo) throws JSONException {
        super(jo);
        clientUid = jo.getString("ClientUID");
        // valueOf throws IllegalArgumentException when the stored name matches no MissionRole
        // constant.
        role = MissionRole.valueOf(jo.getString("Role"));
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_PUT_ROLE;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_change_role, getFeedName());
    }

    @Override
    public String getRequestEndpoint(String... args) {
        // Example: feed alpha, client u1 and a role named R give api/missions/alpha/role with
        // clientUid u1 and role R. The role must be non-null here and in toJSON, since name() is
        // called on it.
        return new EndpointBuilder("api/missions").addPath(getFeedName())
                .addPath("role")
                .addQueryParam("clientUid", clientUid)
                .addQueryParam("role", role.name())
                .toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return ApiResponse.class;
    }

    public String getClientUID() {
        return clientUid;
    }

    public MissionRole getRole() {
        return role;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            json.put("ClientUID", clientUid);
            json.put("Role", role.name());
        } catch (Exception e) {
            Log.e(TAG, "Failed to serialize JSON", e);
        }
        return json;
    }
}
