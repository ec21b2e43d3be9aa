/*
 * Describes a request for a feed's CoT events, either all of them or only those whose UIDs are
 * listed. The UID list becomes repeated uid query parameters, and an empty list means no filter.
 * It is saved under "UIDs", which the JSON constructor requires, so a rebuilt request asks for the
 * same items.
 */
package com.galdetix.android.missionapi.net.http.get;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.GetFeedCotResponse;
import talvator.datasync.PublishQueue;
import talvator.datasync.TextUtils;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get the CoT events of a feed: all of them, or those of a white list of UIDs
 */
public class GetFeedCotRequest extends ApiRequest {

    private static final String TAG = "GetFeedCotRequest";

    /**
     * Copied from the caller's list; getWhiteList returns this list itself, so edits made through
     * it change the endpoint.
     */
    private final List<String> whiteList = new ArrayList<>();

    /**
     * @param uids UIDs of the items to get (null or empty for all)
     */
    public GetFeedCotRequest(Feed feed, List<String> uids) {
        super(feed);
        // A null list is treated like an empty one, so the request asks for every event.
        if (uids != null)
            whiteList.addAll(uids);
    }

    public GetFeedCotRequest(JSONObject jo) throws JSONException {
        super(jo);
        JSONArray uids = jo.getJSONArray("UIDs");
        for (int i = 0; i < uids.length(); i++)
            whiteList.add(uids.getString(i));
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_GET_FEED_COT;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_get_items, getFeedName());
    }

    @Override
    public String getRequestEndpoint(String... args) {
        // Example: UIDs u1 and u2 on feed "alpha" give api/missions/alpha/cot with uid=u1 and
        // uid=u2; with no UIDs the endpoint is just api/missions/alpha/cot.
        EndpointBuilder ep = new EndpointBuilder("api/missions")
                .addPath(getFeedName()).addPath("cot");
        for (String uid : whiteList)
            ep.addQueryParam("uid", uid);
        return ep.toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return GetFeedCotResponse.class;
    }

    public boolean hasWhiteList() {
        return !FileSystemUtils.isEmpty(whiteList);
    }

    public List<String> getWhiteList() {
        return whiteList;
    }

    /**
     * @return UID of the item when the request is for a single item, else null
     */
    public String getUID() {
        // A list of zero UIDs, or of two or more, gives null, so callers can tell a single-item
        // fetch apart.
        return whiteList.size() == 1 ? whiteList.get(0) : null;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            json.put("UIDs", new JSONArray(whiteList));
        } catch (Exception e) {
            Log.e(TAG, "Failed to serialize JSON", e);
        }
        return json;
    }
}
