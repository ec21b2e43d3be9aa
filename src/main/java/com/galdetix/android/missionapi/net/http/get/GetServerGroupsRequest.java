/*
 * Describes the groups fetch: the GROUPS request type, the api/groups/all endpoint with useCache
 * set to true, the group class name to match, and ServerGroupsResponse as the response class. The
 * TakServer constructor reduces to the URL-string one, which passes the URL twice around "all".
 * The JSONObject constructor defers to the superclass.
 */
package com.galdetix.android.missionapi.net.http.get;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.PublishQueue;
import talvator.datasync.ServerGroupsResponse;
import talvator.datasync.TextUtils;

import com.galdetix.comms.TakServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get a list of groups from a server
 */
public class GetServerGroupsRequest extends ApiRequest {

    private static final String TAG = "GetServerGroupsRequest";

    public GetServerGroupsRequest(String s) {
        super(s, "all", s);
    }

    public GetServerGroupsRequest(TakServer server) {
        this(server.getURL());
    }

    public GetServerGroupsRequest(JSONObject jo)
            throws JSONException {
        super(jo);
    }

    @Override
    public int getRequestType() {
        return PublishQueue.GROUPS;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        // The failure message is a formatted resource string filled with this request's server
        // URL.
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_get_groups,
                getServerURL());
    }

    @Override
    public String getMatcher() {
        // Match server group objects
        return "com.bbn.marti.remote.groups.Group";
    }

    @Override
    public String getRequestEndpoint(String... args) {
        // The args are not used, so the endpoint is the same on each call.
        EndpointBuilder ep = new EndpointBuilder(
                "api/groups/all");
        ep.addQueryParam("useCache", true);
        return ep.toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return ServerGroupsResponse.class;
    }
}
