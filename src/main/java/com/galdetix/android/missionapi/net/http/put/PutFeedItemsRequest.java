/*
 * Describes a queued publish of map items to a feed: it carries the feed, the addCot flag and a
 * list of FeedItemEntry values, each with a UID and its file names and hashes. The queue can store
 * the request through toJSON and rebuild it through the JSONObject constructor. At send time the
 * endpoint and the PutFeedItemsResponse class tell the operation where to send it and how to read
 * the answer.
 */
package com.galdetix.android.missionapi.net.http.put;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.FeedItemEntry;
import talvator.datasync.PublishQueue;
import talvator.datasync.PutFeedItemsResponse;
import talvator.datasync.TextUtils;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attach files to map items of a feed: each file is uploaded and added to the feed. With
 * addCot the items themselves (by UID) are added too.
 */
public class PutFeedItemsRequest extends ApiRequest {

    private static final String TAG = "PutFeedItemsRequest";

    private final boolean addCot;

    /**
     * Holds the request's own copy of the caller's entries. The list object is never replaced, and
     * getItems hands out this same list, so changes callers make to it change what is sent and
     * stored.
     */
    private final List<FeedItemEntry> items = new ArrayList<>();

    /**
     * @param addCot True to also add the items themselves to the feed
     * @param items Items with the paths and hashes of their files (may be null)
     */
    public PutFeedItemsRequest(Feed feed, boolean addCot, List<FeedItemEntry> items) {
        super(feed);
        this.addCot = addCot;
        // A null list leaves the request with no entries instead of throwing.
        if (items != null)
            this.items.addAll(items);
    }

    public PutFeedItemsRequest(JSONObject jo) throws JSONException {
        super(jo);
        addCot = jo.getBoolean("AddCot");
        // Both keys are read with the strict getters, so a stored request without 'AddCot' or
        // 'Items' fails with JSONException.
        items.addAll(FeedItemEntry.fromJSONList(jo.getJSONArray("Items")));
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_PUT_ITEMS;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_publish_items, getFeedName());
    }

    @Override
    public String getRequestEndpoint(String... args) {
        // Example: feed alpha gives api/missions/alpha/contents, with creatorUid set to this
        // device's UID.
        return new EndpointBuilder("api/missions").addPath(getFeedName())
                .addPath("contents")
                .addQueryParam("creatorUid", MapView.getDeviceUid())
                .toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return PutFeedItemsResponse.class;
    }

    /**
     * @return True if the items themselves are added to the feed too
     */
    public boolean isAddCot() {
        return addCot;
    }

    public List<FeedItemEntry> getItems() {
        return items;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            json.put("AddCot", addCot);
            JSONArray items = new JSONArray();
            // Each entry becomes an object with uid, fileNames and fileHashes, the names and
            // hashes each wrapped in a JSONArray.
            for (FeedItemEntry e : this.items)
                items.put(new JSONObject().put("uid", e.getUid())
                        .put("fileNames", new JSONArray(e.getFileNames()))
                        .put("fileHashes", new JSONArray(e.getFileHashes())));
            json.put("Items", items);
        } catch (Exception e) {
            Log.e(TAG, "Failed to serialize JSON", e);
        }
        return json;
    }
}
