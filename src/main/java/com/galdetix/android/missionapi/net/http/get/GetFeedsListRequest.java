/*
 * Describes the request for the whole list of feeds on one server. It is built from a server
 * connect string instead of a Feed, so neither the error text nor the endpoint uses a feed name.
 */
package com.galdetix.android.missionapi.net.http.get;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.GetFeedsResponse;
import talvator.datasync.PublishQueue;
import talvator.datasync.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get the list of feeds on a server
 */
public class GetFeedsListRequest extends ApiRequest {

    private static final String TAG = "GetFeedsListRequest";

    public GetFeedsListRequest(String serverConnectString) {
        // With no Feed to pass, the base constructor gets the connect string twice, with "all"
        // between the two.
        super(serverConnectString, "all", serverConnectString);
    }

    public GetFeedsListRequest(JSONObject jo) throws JSONException {
        super(jo);
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_GET_FEEDS_LIST;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        // The server URL fills the error message because this request has no feed name to show.
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_get_feeds, getServerURL());
    }

    @Override
    public String getMatcher() {
        return "Mission";
    }

    @Override
    public String getRequestEndpoint(String... args) {
        // The endpoint is just api/missions, with no feed segment.
        return new EndpointBuilder("api/missions").toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return GetFeedsResponse.class;
    }
}
