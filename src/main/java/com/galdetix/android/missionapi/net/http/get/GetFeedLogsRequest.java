/*
 * Describes the request that fetches one feed's log entries. A queue reads its type, tag and
 * matcher, builds the URL from the feed's log path and parses the answer as FeedLogsResponse.
 */
package com.galdetix.android.missionapi.net.http.get;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.FeedLogsResponse;
import talvator.datasync.PublishQueue;
import talvator.datasync.TextUtils;

import com.galdetix.android.missionapi.model.json.Feed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get the logs of a feed. The last sync time rides along as the "LastSyncTime" extra.
 */
public class GetFeedLogsRequest extends ApiRequest {

    private static final String TAG = "GetFeedLogsRequest";

    /**
     * @param lastSyncTime Time of the last sync (-1 if none)
     */
    public GetFeedLogsRequest(Feed feed, long lastSyncTime) {
        super(feed);
        // The sync time is kept only as an extra of the base request, so this class needs no field
        // of its own and no toJSON override.
        putExtra("LastSyncTime", lastSyncTime);
    }

    public GetFeedLogsRequest(JSONObject jo) throws JSONException {
        super(jo);
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_GET_LOGS;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_get_logs, getFeedName());
    }

    @Override
    public String getMatcher() {
        return "MissionLogs";
    }

    @Override
    public String getRequestEndpoint(String... args) {
        // The path segments are api/missions, the feed name, then log. No query parameters are
        // added, so the last sync time does not go into the URL here.
        return new EndpointBuilder("api/missions").addPath(getFeedName())
                .addPath("log")
                .toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return FeedLogsResponse.class;
    }
}
