/*
 * Describes the removal of files, by content hash, from a feed as a queued request. It builds a
 * DELETE endpoint under api/missions/<feed>/contents with one hash parameter per file plus this
 * device's creatorUid. The pubFeedChange flag never reaches the endpoint; it is only saved in the
 * JSON and read back through isReplacing, which gives its inverse. toJSON and the JSON constructor
 * share the keys "PublishFeedChange" and "Hashes", so a queued request survives being saved and
 * rebuilt.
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
 * Remove files from a feed. Without a published feed change the files are being replaced.
 */
public class DeleteFeedFilesRequest extends ApiRequest {

    private static final String TAG = "DeleteFeedFilesRequest";

    /**
     * False marks the removal as part of a replacement.
     */
    private final boolean pubFeedChange;

    private final List<String> hashes = new ArrayList<>();

    /**
     * @param pubFeedChange True to also publish a feed change
     */
    public DeleteFeedFilesRequest(Feed feed, List<String> hashes, boolean pubFeedChange) {
        super(feed);
        // Hashes are copied in order, with duplicates kept.
        this.hashes.addAll(hashes);
        this.pubFeedChange = pubFeedChange;
    }

    public DeleteFeedFilesRequest(JSONObject jo) throws JSONException {
        super(jo);
        // Both keys are required: getBoolean and getJSONArray throw when either is missing.
        pubFeedChange = jo.getBoolean("PublishFeedChange");
        JSONArray hashes = jo.getJSONArray("Hashes");
        for (int i = 0; i < hashes.length(); i++)
            this.hashes.add(hashes.getString(i));
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_DELETE_FILES;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_remove_files, getFeedName());
    }

    @Override
    public String getRequestEndpoint(String... args) {
        EndpointBuilder ep = new EndpointBuilder("api/missions")
                .addPath(getFeedName()).addPath("contents");
        // Hashes h1 and h2 give hash=h1 and hash=h2, followed by creatorUid.
        for (String hash : hashes)
            ep.addQueryParam("hash", hash);
        ep.addQueryParam("creatorUid", MapView.getDeviceUid());
        return ep.toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return ApiResponse.class;
    }

    public List<String> getHashes() {
        // The live list is returned, not a copy.
        return hashes;
    }

    /**
     * @return True if the files are being replaced (no feed change is published)
     */
    public boolean isReplacing() {
        return !pubFeedChange;
    }

    @Override
    public boolean isValid() {
        // At least one hash is needed, on top of the parent's checks.
        return super.isValid() && !FileSystemUtils.isEmpty(hashes);
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            json.put("PublishFeedChange", pubFeedChange);
            json.put("Hashes", new JSONArray(hashes));
        } catch (Exception e) {
            Log.e(TAG, "Failed to serialize JSON", e);
        }
        return json;
    }
}
