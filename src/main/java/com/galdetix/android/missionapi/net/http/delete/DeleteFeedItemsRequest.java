/*
 * Describes the removal of map items from a feed, by UID, as a queued request. It builds a DELETE
 * endpoint under api/missions/<feed>/contents with one uid parameter per item plus this device's
 * creatorUid. It shares the contents path with file removal and differs from it by using uid
 * rather than hash parameters. The UIDs are saved under "IDs" and read back by the JSON
 * constructor, and isValid rejects an empty list.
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
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remove map items (CoT) from a feed
 */
public class DeleteFeedItemsRequest extends ApiRequest {

    private static final String TAG = "DeleteFeedItemsRequest";

    /**
     * Item UIDs in the order given; duplicates are kept and each becomes its own parameter.
     */
    private final List<String> ids = new ArrayList<>();

    public DeleteFeedItemsRequest(Feed feed, List<String> uids) {
        super(feed);
        // The caller's list is copied, so later changes to it do not alter the request.
        ids.addAll(uids);
    }

    public DeleteFeedItemsRequest(JSONObject jo) throws JSONException {
        super(jo);
        // getJSONArray throws when "IDs" is missing, so stored JSON without it cannot be rebuilt.
        JSONArray ids = jo.getJSONArray("IDs");
        for (int i = 0; i < ids.length(); i++)
            this.ids.add(ids.getString(i));
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_DELETE_ITEMS;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_remove_items, getFeedName());
    }

    @Override
    public String getRequestEndpoint(String... args) {
        EndpointBuilder ep = new EndpointBuilder("api/missions")
                .addPath(getFeedName()).addPath("contents");
        // UIDs a and b add uid=a and uid=b, and creatorUid follows them.
        for (String id : ids)
            ep.addQueryParam("uid", id);
        ep.addQueryParam("creatorUid", MapView.getDeviceUid());
        return ep.toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return ApiResponse.class;
    }

    public List<String> getUIDs() {
        // Returns the live list, so changes made through it alter the endpoint and the saved JSON.
        return ids;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && !FileSystemUtils.isEmpty(ids);
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            json.put("IDs", new JSONArray(ids));
        } catch (Exception e) {
            Log.e(TAG, "Failed to serialize JSON", e);
        }
        return json;
    }
}
