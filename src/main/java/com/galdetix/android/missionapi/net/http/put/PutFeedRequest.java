/*
 * Describes a queued creation or update of a feed's metadata. The constructor fixes the feed's
 * JSON, with any password merged in, as a body string. PutFeedOperation sends that string, and
 * toJSON stores it under 'Body'; the JSONObject constructor restores it unchanged. Answers are
 * read as FeedCreateResult and must carry the 'Mission' type.
 */
package com.galdetix.android.missionapi.net.http.put;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.FeedCreateResult;
import talvator.datasync.PublishQueue;
import talvator.datasync.TextUtils;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create a feed on its server, or change its metadata. The feed's JSON (and password, if any)
 * is the body.
 */
public class PutFeedRequest extends ApiRequest {

    private static final String TAG = "PutFeedRequest";

    private final String body;

    /**
     * @param password Password protecting the feed (null or empty for none)
     */
    public PutFeedRequest(Feed feed, String password) {
        super(feed);
        JSONObject json;
        try {
            // The feed's JSON is printed and parsed back so the password goes into a separate
            // object. The body is fixed at this point, so later changes to the feed are not sent.
            json = new JSONObject(feed.toJSON(false).toString());
            // Only a non-empty password is added, under the key password.
            if (password != null && !password.isEmpty())
                json.put("password", password);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to serialize feed", e);
            // If serializing fails, the body falls back to an empty JSON object, {}.
            json = new JSONObject();
        }
        this.body = json.toString();
    }

    public PutFeedRequest(JSONObject jo) throws JSONException {
        super(jo);
        body = jo.getString("Body");
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_PUT_FEED;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_create_feed, getFeedName());
    }

    @Override
    public String getMatcher() {
        return "Mission";
    }

    @Override
    public String getRequestEndpoint(String... args) {
        return new EndpointBuilder("api/missions").addPath(getFeedName())
                .addQueryParam("creatorUid", MapView.getDeviceUid())
                .toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return FeedCreateResult.class;
    }

    /**
     * @return JSON of the feed's metadata
     */
    public String getBody() {
        return body;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            json.put("Body", body);
        } catch (Exception e) {
            Log.e(TAG, "Failed to serialize JSON", e);
        }
        return json;
    }
}
