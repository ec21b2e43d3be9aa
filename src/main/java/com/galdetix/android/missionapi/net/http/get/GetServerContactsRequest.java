/*
 * Describes the contacts fetch: the client-endpoints request type, the api/clientEndPoints path
 * with showMostRecentOnly set to true, the class name to match, ServerContactsResponse as the
 * response class, and an error message built from the server URL. It can be built from a URL
 * string, a TakServer or a JSONObject, and the TakServer constructor ends in the string one.
 */
package com.galdetix.android.missionapi.net.http.get;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.PublishQueue;
import talvator.datasync.ServerContactsResponse;
import talvator.datasync.TextUtils;

import com.galdetix.comms.TakServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get a list of contacts from a server
 */
public class GetServerContactsRequest extends ApiRequest {

    private static final String TAG = "GetServerContactsRequest";

    public GetServerContactsRequest(String s) {
        // The same string fills the first and third superclass arguments, with "all" between them.
        super(s, "all", s);
    }

    public GetServerContactsRequest(TakServer server) {
        this(server.getURL());
    }

    public GetServerContactsRequest(JSONObject jo)
            throws JSONException {
        super(jo);
    }

    @Override
    public int getRequestType() {
        return PublishQueue.CLIENT_ENDPOINTS;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_get_contacts,
                getServerURL());
    }

    @Override
    public String getMatcher() {
        // Match server client endpoint objects
        return "com.bbn.marti.remote.ClientEndpoint";
    }

    @Override
    public String getRequestEndpoint(String... args) {
        EndpointBuilder ep = new EndpointBuilder(
                "api/clientEndPoints");
        // The args are not used, so every call yields the same path and flag.
        ep.addQueryParam("showMostRecentOnly", true);
        return ep.toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return ServerContactsResponse.class;
    }
}
