/*
 * Describes a queued upload of a feed's log entries, held as ContentData. getLogsJSON builds the
 * array that PutFeedLogsOperation sends, and toJSON stores that same array under 'Logs', so the
 * queued form matches the wire form. The JSONObject constructor rebuilds each entry against the
 * request's feed. isValid rejects an empty list, and answers must carry the 'MissionLogs' type.
 */
package com.galdetix.android.missionapi.net.http.put;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.ContentData;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.PublishQueue;
import talvator.datasync.TextUtils;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add or update log entries of a feed
 */
public class PutFeedLogsRequest extends ApiRequest {

    private static final String TAG = "PutFeedLogsRequest";

    private final List<ContentData> logs = new ArrayList<>();

    public PutFeedLogsRequest(Feed feed, List<ContentData> logs) {
        super(feed);
        // The list must not be null, because addAll throws NullPointerException on it.
        this.logs.addAll(logs);
    }

    public PutFeedLogsRequest(JSONObject jo) throws JSONException {
        super(jo);
        // Each stored entry is wrapped in a new ContentData bound to the feed that super(jo)
        // restored, so the super call has to run first.
        for (JSONData log : new JSONData(jo.getJSONArray("Logs").toString(), true))
            logs.add(new ContentData(getFeed(), log));
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_PUT_LOGS;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_publish_logs, getFeedName());
    }

    @Override
    public String getMatcher() {
        // ApiOperation.checkMatcher requires the type field of a non-empty answer to equal this
        // value.
        return "MissionLogs";
    }

    @Override
    public String getRequestEndpoint(String... args) {
        return new EndpointBuilder("api/missions").addPath(getFeedName())
                .addPath("log")
                .addQueryParam("creatorUid", MapView.getDeviceUid())
                .toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return ApiResponse.class;
    }

    public List<ContentData> getLogs() {
        return logs;
    }

    /**
     * @return The logs as the server takes them
     */
    public JSONArray getLogsJSON() throws JSONException {
        JSONArray arr = new JSONArray();
        for (ContentData log : logs)
            arr.put(new JSONObject(log.toJSON(false).toString()));
        return arr;
    }

    @Override
    public boolean isValid() {
        // An empty list makes ApiOperation.execute throw DataException instead of sending
        // anything.
        return super.isValid() && !FileSystemUtils.isEmpty(logs);
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            json.put("Logs", getLogsJSON());
        } catch (Exception e) {
            Log.e(TAG, "Failed to serialize JSON", e);
        }
        return json;
    }
}
