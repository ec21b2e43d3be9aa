/*
 * Holds the feed, the map items to publish and a flag for including attachments, and identifies
 * itself to PublishQueue as PUT_MAP_ITEMS. In JSON the items are kept only as their UIDs under
 * "UIDs", next to "IncludeAttachments". The JSON constructor turns those UIDs back into live map
 * items through the current MapView.
 */
package com.galdetix.android.missionapi.net.http.put;

import talvator.datasync.ApiRequest;
import talvator.datasync.AppResources;
import talvator.datasync.PublishQueue;
import talvator.datasync.TextUtils;

import com.galdetix.android.maps.MapItem;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PutMapItemsRequest extends ApiRequest {

    private static final String TAG = "PutMapItemRequest";

    private final List<MapItem> _items;
    private final boolean _incAtts;

    public PutMapItemsRequest(Feed feed, List<MapItem> items) {
        this(feed, items, false);
    }

    public PutMapItemsRequest(Feed feed, List<MapItem> items,
            boolean includeAttachments) {
        super(feed);
        _items = items;
        _incAtts = includeAttachments;
    }

    public PutMapItemsRequest(Feed feed, MapItem item) {
        this(feed, item, false);
    }

    public PutMapItemsRequest(Feed feed, MapItem item,
            boolean includeAttachments) {
        // A single item is wrapped in an immutable singleton list.
        this(feed, Collections.singletonList(item), includeAttachments);
    }

    public PutMapItemsRequest(JSONObject json) throws JSONException {
        super(json);

        _incAtts = json.getBoolean("IncludeAttachments");

        MapView mv = MapView.getMapView();
        // Without a MapView no UID can be resolved, so the item list is left null and "UIDs" is
        // never read.
        if (mv == null) {
            _items = null;
            return;
        }

        JSONArray uids = json.getJSONArray("UIDs");
        _items = new ArrayList<>(uids.length());
        for (int i = 0; i < uids.length(); i++) {
            MapItem item = mv.findMapItem(uids.getString(i));
            // UIDs with no matching map item are skipped without a log entry. For example, three
            // stored UIDs with one item since removed yield two items.
            if (item != null)
                _items.add(item);
        }
    }

    @Override
    public int getRequestType() {
        return PublishQueue.PUT_MAP_ITEMS;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_publish_items,
                getFeedName());
    }

    public List<MapItem> getMapItems() {
        return _items;
    }

    public boolean includeAttachments() {
        return _incAtts;
    }

    @Override
    public boolean isValid() {
        // Requires the base checks to pass and a non-empty item list as judged by
        // FileSystemUtils.isEmpty.
        return super.isValid() && !FileSystemUtils.isEmpty(_items);
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        // Writes the same two keys the JSON constructor reads. On a failure the error is logged
        // and the partly filled object is still returned.
        try {
            json.put("IncludeAttachments", _incAtts);
            JSONArray uids = new JSONArray();
            for (MapItem item : _items)
                uids.put(item.getUID());
            json.put("UIDs", uids);
        } catch (Exception e) {
            Log.e(TAG, "Failed to serialize JSON", e);
        }
        return json;
    }
}
