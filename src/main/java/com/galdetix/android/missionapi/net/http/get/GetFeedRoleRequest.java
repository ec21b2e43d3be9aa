/*
 * Describes the request that asks the server for this device's role in a feed. It goes to the
 * feed's role path with the device UID as clientUid, and the answer is parsed as
 * GetFeedRoleResponse.
 */
package com.galdetix.android.missionapi.net.http.get;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.GetFeedRoleResponse;
import talvator.datasync.PublishQueue;
import talvator.datasync.TextUtils;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get this device's role in a feed
 */
public class GetFeedRoleRequest extends ApiRequest {

    private static final String TAG = "GetFeedRoleRequest";

    public GetFeedRoleRequest(Feed feed) {
        super(feed);
    }

    /**
     * Nothing beyond the base fields is restored, since the device UID is never serialized.
     */
    public GetFeedRoleRequest(JSONObject jo) throws JSONException {
        super(jo);
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_GET_ROLE;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_get_role, getFeedName());
    }

    @Override
    public String getMatcher() {
        return "MissionRole";
    }

    @Override
    public String getRequestEndpoint(String... args) {
        // MapView.getDeviceUid() is called each time the endpoint is built rather than stored in
        // the request. A request restored from JSON therefore asks with whatever UID that call
        // returns at send time.
        return new EndpointBuilder("api/missions").addPath(getFeedName())
                .addPath("role")
                .addQueryParam("clientUid", MapView.getDeviceUid())
                .toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return GetFeedRoleResponse.class;
    }
}
