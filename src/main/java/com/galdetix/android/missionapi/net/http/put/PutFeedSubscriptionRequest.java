/*
 * Describes a queued subscribe or unsubscribe of this device to a feed. The endpoint names the
 * device by its UID and adds the password and the invitation token as query parameters. The
 * subscribe and persist flags travel with the request for whoever executes it. toJSON and the
 * JSONObject constructor store and rebuild all four values, and answers are read as
 * SubscriptionResponse with the 'MissionSubscription' type.
 */
package com.galdetix.android.missionapi.net.http.put;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.PublishQueue;
import talvator.datasync.SubscriptionResponse;
import talvator.datasync.TextUtils;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscribe this device to a feed (PUT) or unsubscribe it (DELETE). A password or an
 * invitation token proves access to a protected feed.
 */
public class PutFeedSubscriptionRequest extends ApiRequest {

    private static final String TAG = "PutFeedSubscriptionRequest";

    private final boolean subscribe;
    /**
     * Kept through storage and exposed by isPersist; nothing in this class acts on it.
     */
    private final boolean persist;

    private final String password;
    private final String inviteToken;

    /**
     * @param subscribe True to subscribe, false to unsubscribe
     * @param persist True to store the new subscription state locally
     * @param password Feed password (null if none)
     * @param inviteToken Invitation token (null if none)
     */
    public PutFeedSubscriptionRequest(Feed feed, boolean subscribe, boolean persist,
            String password, String inviteToken) {
        super(feed);
        this.subscribe = subscribe;
        this.persist = persist;
        this.password = password;
        this.inviteToken = inviteToken;
    }

    public PutFeedSubscriptionRequest(JSONObject jo) throws JSONException {
        super(jo);
        subscribe = jo.getBoolean("Subscribe");
        persist = jo.getBoolean("Persist");
        // A null password or token is dropped from the stored JSON by org.json, so the missing key
        // reads back as null here.
        password = jo.optString("Password", null);
        inviteToken = jo.optString("InviteToken", null);
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_PUT_SUBSCRIPTION;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_subscribe, getFeedName());
    }

    @Override
    public String getMatcher() {
        return "MissionSubscription";
    }

    @Override
    public String getRequestEndpoint(String... args) {
        // Subscribing and unsubscribing use the same endpoint, and only the subscribe flag
        // differs. The client UID is always this device's.
        return new EndpointBuilder("api/missions").addPath(getFeedName())
                .addPath("subscription")
                .addQueryParam("clientUid", MapView.getDeviceUid())
                .addQueryParam("password", password)
                .addQueryParam("token", inviteToken)
                .toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return SubscriptionResponse.class;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public boolean isPersist() {
        return persist;
    }

    /**
     * True only for a non-empty value, so an empty string counts as no password; hasInviteToken
     * follows the same rule.
     */
    public boolean hasPassword() {
        return !FileSystemUtils.isEmpty(password);
    }

    public boolean hasInviteToken() {
        return !FileSystemUtils.isEmpty(inviteToken);
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            json.put("Subscribe", subscribe);
            json.put("Persist", persist);
            json.put("Password", password);
            json.put("InviteToken", inviteToken);
        } catch (Exception e) {
            Log.e(TAG, "Failed to serialize JSON", e);
        }
        return json;
    }
}
