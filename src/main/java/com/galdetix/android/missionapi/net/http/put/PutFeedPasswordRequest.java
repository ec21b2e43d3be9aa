/*
 * Describes a queued change to a feed's password. The password travels as a query parameter, and
 * PutFeedPasswordOperation uses hasPassword to choose between setting and clearing it. toJSON and
 * the JSONObject constructor let the queue store and rebuild the request.
 */
package com.galdetix.android.missionapi.net.http.put;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.PublishQueue;
import talvator.datasync.TextUtils;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Set a feed's password, or clear it with an empty one
 */
public class PutFeedPasswordRequest extends ApiRequest {

    private static final String TAG = "PutFeedPasswordRequest";

    private final String password;

    public PutFeedPasswordRequest(Feed feed, String password) {
        super(feed);
        this.password = password;
    }

    public PutFeedPasswordRequest(JSONObject jo) throws JSONException {
        super(jo);
        // Read with getString, so a stored request must hold a 'Password' key.
        password = jo.getString("Password");
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_PUT_PASSWORD;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_set_feed_password, getFeedName());
    }

    @Override
    public String getRequestEndpoint(String... args) {
        return new EndpointBuilder("api/missions").addPath(getFeedName())
                .addPath("password")
                .addQueryParam("password", hasPassword() ? password : null)
                .addQueryParam("creatorUid", MapView.getDeviceUid())
                .toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return ApiResponse.class;
    }

    public boolean hasPassword() {
        // False for both null and an empty string, so either one clears the password.
        return !FileSystemUtils.isEmpty(password);
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            json.put("Password", password);
        } catch (Exception e) {
            Log.e(TAG, "Failed to serialize JSON", e);
        }
        return json;
    }
}
