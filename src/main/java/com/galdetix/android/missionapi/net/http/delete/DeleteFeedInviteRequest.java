/*
 * Describes declining a feed invitation as a queued request. The DELETE endpoint under
 * api/missions/<feed>/invite names either a callsign or, when none is given, this device's UID as
 * clientUid. The callsign is saved under "Callsign" and read back by the JSON constructor, so a
 * null callsign stays null after a round trip.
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
import com.galdetix.coremap.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decline a feed invitation: the one sent to this device, or the one sent to a callsign
 */
public class DeleteFeedInviteRequest extends ApiRequest {

    private static final String TAG = "DeleteFeedInviteRequest";

    /**
     * Null means the invitation sent to this device.
     */
    private final String callsign;

    public DeleteFeedInviteRequest(Feed feed) {
        this(feed, null);
    }

    public DeleteFeedInviteRequest(Feed feed, String callsign) {
        super(feed);
        this.callsign = callsign;
    }

    public DeleteFeedInviteRequest(JSONObject jo) throws JSONException {
        super(jo);
        // A missing key gives null, which selects the device UID.
        callsign = jo.optString("Callsign", null);
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_DELETE_INVITE;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_dismiss_invitation, getFeedName());
    }

    @Override
    public String getRequestEndpoint(String... args) {
        EndpointBuilder ep = new EndpointBuilder("api/missions")
                .addPath(getFeedName()).addPath("invite");
        // Callsign X gives callsign=X; with no callsign the query is clientUid set to the device
        // UID.
        if (callsign != null)
            ep.addQueryParam("callsign", callsign);
        else
            ep.addQueryParam("clientUid", MapView.getDeviceUid());
        return ep.toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return ApiResponse.class;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            // A null callsign removes the key, since org.json put with null removes it, so the
            // constructor reads it back as null.
            json.put("Callsign", callsign);
        } catch (Exception e) {
            Log.e(TAG, "Failed to serialize JSON", e);
        }
        return json;
    }
}
