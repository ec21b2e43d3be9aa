/*
 * Describes the call that deletes a whole feed and names this device as its creator in the URL. It
 * adds no state beyond the base request, so the JSON constructor only restores what the base class
 * saved.
 */
package com.galdetix.android.missionapi.net.http.delete;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.PublishQueue;
import talvator.datasync.TextUtils;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delete a feed from its server
 */
public class DeleteFeedRequest extends ApiRequest {

    private static final String TAG = "DeleteFeedRequest";

    public DeleteFeedRequest(Feed feed) {
        super(feed);
    }

    public DeleteFeedRequest(JSONObject jo) throws JSONException {
        super(jo);
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_DELETE_FEED;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        // The failure text is formatted with the feed name, not the server.
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_delete_feed, getFeedName());
    }

    @Override
    public String getRequestEndpoint(String... args) {
        // Example: feed "alpha" gives api/missions/alpha with creatorUid set to this device's UID,
        // which is read when the endpoint is built rather than at construction.
        return new EndpointBuilder("api/missions").addPath(getFeedName())
                .addQueryParam("creatorUid", MapView.getDeviceUid())
                .toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return ApiResponse.class;
    }
}
