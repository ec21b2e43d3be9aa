/*
 * Describes a request for the invitations of this device on a server, built from a server string
 * rather than a feed. The device is identified by its UID and callsign as query parameters. The
 * request has no state of its own, so the JSON constructor relies on the base class alone.
 */
package com.galdetix.android.missionapi.net.http.get;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.FeedInvitesResponse;
import talvator.datasync.PublishQueue;
import talvator.datasync.TextUtils;

import com.galdetix.android.maps.MapView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get this device's feed invitations on a server
 */
public class GetFeedInvitesRequest extends ApiRequest {

    private static final String TAG = "GetFeedInvitesRequest";

    public GetFeedInvitesRequest(String serverConnectString) {
        super(serverConnectString, "invitations", serverConnectString);
    }

    public GetFeedInvitesRequest(JSONObject jo) throws JSONException {
        super(jo);
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_GET_INVITES;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        // The failure text names the server URL, since there is no feed to name.
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_get_invites, getServerURL());
    }

    @Override
    public String getMatcher() {
        return "MissionInvitation";
    }

    @Override
    public String getRequestEndpoint(String... args) {
        // The UID and callsign are read when the endpoint is built, so a callsign changed after
        // construction is still used. Example: api/missions/invitations with clientUid and
        // callsign set.
        return new EndpointBuilder("api/missions/invitations")
                .addQueryParam("clientUid", MapView.getDeviceUid())
                .addQueryParam("callsign", MapView.getMapView().getDeviceCallsign())
                .toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return FeedInvitesResponse.class;
    }
}
