/*
 * Describes the request that invites users to a feed. Each invitation is a JSON object with uid,
 * callsign and role, appended to one array either by the convenience constructors or later through
 * addInvitation. toJSON saves the array under Invitations, the JSONObject constructor takes it
 * back, and PutFeedInviteOperation sends it as the PUT body. isValid needs at least one
 * invitation.
 */
package com.galdetix.android.missionapi.net.http.put;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.MissionRole;
import talvator.datasync.PublishQueue;
import talvator.datasync.TextUtils;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.log.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invite users to a feed, each by UID and/or callsign and with an optional role
 */
public class PutFeedInviteRequest extends ApiRequest {

    private static final String TAG = "PutFeedInviteRequest";

    /**
     * getInvitations returns this same array and toJSON serializes it, so a change made through
     * either is seen by both.
     */
    private final JSONArray invitations;

    public PutFeedInviteRequest(Feed feed) {
        super(feed);
        invitations = new JSONArray();
    }

    /**
     * @param contact UID or callsign of the user
     */
    public PutFeedInviteRequest(Feed feed, String contact, MissionRole role) {
        this(feed);
        // The one contact string fills both uid and callsign, so the invitation carries it under
        // both keys.
        addInvitation(contact, contact, role);
    }

    public PutFeedInviteRequest(Feed feed, String uid, String callsign) {
        this(feed);
        addInvitation(uid, callsign, null);
    }

    public PutFeedInviteRequest(JSONObject jo) throws JSONException {
        super(jo);
        invitations = jo.getJSONArray("Invitations");
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_PUT_INVITE;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_invite_users, getFeedName());
    }

    @Override
    public String getRequestEndpoint(String... args) {
        return new EndpointBuilder("api/missions").addPath(getFeedName())
                .addPath("invite")
                .addQueryParam("creatorUid", MapView.getDeviceUid())
                .toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return ApiResponse.class;
    }

    /**
     * @param uid UID of the user (null to invite by callsign only)
     * @param role Role in the feed (null for the feed's default)
     */
    public void addInvitation(String uid, String callsign, MissionRole role) {
        JSONObject inv = new JSONObject();
        try {
            // org.json drops a key that is put with null, so a null uid or role leaves no such
            // key. For example, uid null, callsign Bravo and role null give {"callsign":"Bravo"}.
            inv.put("uid", uid);
            inv.put("callsign", callsign);
            inv.put("role", role != null ? role.name() : null);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to add invitation", e);
        }
        // The object is added even when a put failed, so an entry may lack fields.
        invitations.put(inv);
    }

    public JSONArray getInvitations() {
        return invitations;
    }

    @Override
    public boolean isValid() {
        // An empty array, as the one-argument constructor leaves it, makes the request invalid.
        return super.isValid() && invitations.length() > 0;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            json.put("Invitations", invitations);
        } catch (Exception e) {
            Log.e(TAG, "Failed to serialize JSON", e);
        }
        return json;
    }
}
