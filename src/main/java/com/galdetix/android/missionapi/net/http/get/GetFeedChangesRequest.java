/*
 * Describes a request for a feed's changes, optionally limited to those after a sync time, plus a
 * flag telling the receiver whether to apply them. Both values are fixed at construction and saved
 * under "LastSyncTime" and "ProcessChanges". The JSON constructor requires both, so a queued
 * request keeps its window and its flag.
 */
package com.galdetix.android.missionapi.net.http.get;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.GetFeedChangesResponse;
import talvator.datasync.PublishQueue;
import talvator.datasync.TextUtils;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get the changes of a feed since a time (all changes when the time is not set)
 */
public class GetFeedChangesRequest extends ApiRequest {

    private static final String TAG = "GetFeedChangesRequest";

    private final long lastSyncTime;
    /**
     * This flag is only stored, exposed and saved here; nothing in this class acts on it.
     */
    private final boolean processChanges;

    /**
     * @param lastSyncTime Time of the last sync (-1 for all changes)
     * @param processChanges True to apply the changes once received
     */
    public GetFeedChangesRequest(Feed feed, long lastSyncTime, boolean processChanges) {
        super(feed);
        this.lastSyncTime = lastSyncTime;
        this.processChanges = processChanges;
    }

    public GetFeedChangesRequest(JSONObject jo) throws JSONException {
        super(jo);
        // Both keys are required; a missing one throws JSONException.
        lastSyncTime = jo.getLong("LastSyncTime");
        processChanges = jo.getBoolean("ProcessChanges");
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_GET_FEED_CHANGES;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_get_changes, getFeedName());
    }

    @Override
    public String getMatcher() {
        return "MissionChanges";
    }

    @Override
    public String getRequestEndpoint(String... args) {
        EndpointBuilder ep = new EndpointBuilder("api/missions")
                .addPath(getFeedName()).addPath("changes");
        // Any value of 0 or less leaves out the since parameter, so -1 and 0 both ask for every
        // change. Example: 5000 on feed "alpha" gives api/missions/alpha/changes with since=5000.
        if (lastSyncTime > 0)
            ep.addQueryParam("since", lastSyncTime);
        return ep.toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return GetFeedChangesResponse.class;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public boolean getProcessChanges() {
        return processChanges;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            // These keys match those read by the JSON constructor.
            json.put("LastSyncTime", lastSyncTime);
            json.put("ProcessChanges", processChanges);
        } catch (Exception e) {
            Log.e(TAG, "Failed to serialize JSON", e);
        }
        return json;
    }
}
