/*
 * Describes the request that fetches one feed, carrying three settings besides the base fields:
 * deepQuery, lastSyncTime and processChanges. toJSON writes them under DeepQuery, LastSyncTime and
 * ProcessChanges, and the JSONObject constructor reads them back under the same keys, so a queued
 * request restored from JSON keeps them. Callers read them through the getters.
 */
package com.galdetix.android.missionapi.net.http.get;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.FeedFetchResult;
import talvator.datasync.PublishQueue;
import talvator.datasync.TextUtils;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get a feed's metadata and contents. A deep query then also fetches the feed's changes and
 * logs since the last sync.
 */
public class GetFeedRequest extends ApiRequest {

    private static final String TAG = "GetFeedRequest";

    private final boolean deepQuery;
    private final long lastSyncTime;
    private final boolean processChanges;

    public GetFeedRequest(Feed feed, boolean deepQuery, long lastSyncTime,
            boolean processChanges) {
        super(feed);
        this.deepQuery = deepQuery;
        this.lastSyncTime = lastSyncTime;
        this.processChanges = processChanges;
    }

    /**
     * All three keys are required: getBoolean and getLong throw JSONException when one is missing,
     * so JSON written without them cannot be restored.
     */
    public GetFeedRequest(JSONObject jo) throws JSONException {
        super(jo);
        deepQuery = jo.getBoolean("DeepQuery");
        lastSyncTime = jo.getLong("LastSyncTime");
        processChanges = jo.getBoolean("ProcessChanges");
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_GET_FEED;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_get_feed, getFeedName());
    }

    @Override
    public String getMatcher() {
        return "Mission";
    }

    @Override
    public String getRequestEndpoint(String... args) {
        // The endpoint is only api/missions and the feed name. The deep-query and sync settings
        // are not put in the URL and reach callers only through the getters.
        return new EndpointBuilder("api/missions").addPath(getFeedName())
                .toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return FeedFetchResult.class;
    }

    public boolean isDeepQuery() {
        return deepQuery;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public boolean getProcessChanges() {
        return processChanges;
    }

    @Override
    public JSONObject toJSON() {
        // Serialization errors are logged and the JSON built so far is returned, so a caller may
        // get an object that lacks these keys.
        JSONObject json = super.toJSON();
        try {
            json.put("DeepQuery", deepQuery);
            json.put("LastSyncTime", lastSyncTime);
            json.put("ProcessChanges", processChanges);
        } catch (Exception e) {
            Log.e(TAG, "Failed to serialize JSON", e);
        }
        return json;
    }
}
