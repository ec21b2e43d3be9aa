/*
 * Describes the request that lists a feed's subscriptions. It carries only the base feed data,
 * targets the feed's subscriptions path and is parsed as a generic JsonDataResponse.
 */
package com.galdetix.android.missionapi.net.http.get;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.JsonDataResponse;
import talvator.datasync.PublishQueue;
import talvator.datasync.TextUtils;

import com.galdetix.android.missionapi.model.json.Feed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get the users subscribed to a feed
 */
public class GetFeedSubsRequest extends ApiRequest {

    private static final String TAG = "GetFeedSubsRequest";

    public GetFeedSubsRequest(Feed feed) {
        super(feed);
    }

    public GetFeedSubsRequest(JSONObject jo) throws JSONException {
        super(jo);
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_GET_SUBS;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        // The feed name fills the placeholder in the failed-to-get-users string, so the message
        // names the feed rather than a user.
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_get_users, getFeedName());
    }

    @Override
    public String getMatcher() {
        return "MissionSubscription";
    }

    @Override
    public String getRequestEndpoint(String... args) {
        // The path segments are api/missions, the feed name and subscriptions, with no query
        // parameters.
        return new EndpointBuilder("api/missions").addPath(getFeedName())
                .addPath("subscriptions")
                .toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return JsonDataResponse.class;
    }
}
