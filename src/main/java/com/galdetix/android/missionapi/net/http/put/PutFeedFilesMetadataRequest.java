/*
 * Describes the request that adds server-side files to a feed by their metadata. It holds a list
 * of FileContent; toJSON saves each entry under Contents, and the JSONObject constructor rebuilds
 * the entries against the request's feed. PutFeedFilesMetadataOperation reads getContents and uses
 * only each entry's hash. isValid rejects a request with no contents.
 */
package com.galdetix.android.missionapi.net.http.put;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.PublishQueue;
import talvator.datasync.TextUtils;
import talvator.datasync.UploadResult;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FileContent;
import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add files already on the server to a feed (no upload)
 */
public class PutFeedFilesMetadataRequest extends ApiRequest {

    private static final String TAG = "PutFeedFilesMetadataRequest";

    /**
     * The list belongs to the request. The constructor copies the caller's entries into it, so
     * later changes to the caller's list are not seen.
     */
    private final List<FileContent> contents = new ArrayList<>();

    public PutFeedFilesMetadataRequest(Feed feed, List<? extends FileContent> contents) {
        super(feed);
        this.contents.addAll(contents);
    }

    public PutFeedFilesMetadataRequest(JSONObject jo) throws JSONException {
        super(jo);
        JSONArray contents = jo.getJSONArray("Contents");
        // Each array entry is turned back into a string, wrapped in JSONData and made a
        // FileContent of getFeed(). The feed must therefore already have been restored by
        // super(jo).
        for (int i = 0; i < contents.length(); i++)
            this.contents.add(new FileContent(getFeed(), new JSONData(
                    contents.getJSONObject(i).toString(), true)));
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_PUT_FILES_METADATA;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_publish_file_metadata, getFeedName());
    }

    @Override
    public String getMatcher() {
        return "Mission";
    }

    @Override
    public String getRequestEndpoint(String... args) {
        return new EndpointBuilder("api/missions").addPath(getFeedName())
                .addPath("contents")
                .addQueryParam("creatorUid", MapView.getDeviceUid())
                .toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return UploadResult.class;
    }

    public List<FileContent> getContents() {
        return contents;
    }

    @Override
    public boolean isValid() {
        // An empty list makes the request invalid even when the base fields are fine.
        return super.isValid() && !FileSystemUtils.isEmpty(contents);
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            JSONArray contents = new JSONArray();
            for (FileContent c : this.contents)
                contents.put(new JSONObject(c.toJSON(false).toString()));
            json.put("Contents", contents);
        } catch (Exception e) {
            Log.e(TAG, "Failed to serialize JSON", e);
        }
        return json;
    }
}
