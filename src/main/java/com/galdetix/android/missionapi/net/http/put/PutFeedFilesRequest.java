/*
 * Describes the request that uploads files and adds them to a feed. It holds a list of
 * ResourceFile, and toJSON saves each one's b() value, mime type and content type under Path,
 * MimeType and ContentType so the JSONObject constructor can rebuild them. PutFeedFilesOperation
 * reads getFiles and uploads each entry. isValid rejects an empty list.
 */
package com.galdetix.android.missionapi.net.http.put;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.PublishQueue;
import talvator.datasync.TextUtils;
import talvator.datasync.UploadResult;

import com.galdetix.android.filesystem.ResourceFile;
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
 * Upload files to the feed's server and add them to the feed
 */
public class PutFeedFilesRequest extends ApiRequest {

    private static final String TAG = "PutFeedFilesRequest";

    /**
     * The list is filled only by copying in a constructor, so it is never shared with the caller's
     * list.
     */
    private final List<ResourceFile> files = new ArrayList<>();

    public PutFeedFilesRequest(Feed feed, List<ResourceFile> files) {
        super(feed);
        this.files.addAll(files);
    }

    public PutFeedFilesRequest(JSONObject jo) throws JSONException {
        super(jo);
        JSONArray files = jo.getJSONArray("Files");
        for (int i = 0; i < files.length(); i++) {
            JSONObject f = files.getJSONObject(i);
            // Path is required, while MimeType and ContentType fall back to null when missing.
            this.files.add(new ResourceFile(f.getString("Path"),
                    f.optString("MimeType", null), f.optString("ContentType", null)));
        }
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_PUT_FILES;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_publish_content, getFeedName());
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

    public List<ResourceFile> getFiles() {
        return files;
    }

    @Override
    public boolean isValid() {
        // An empty file list makes the request invalid regardless of the base fields.
        return super.isValid() && !FileSystemUtils.isEmpty(files);
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            JSONArray files = new JSONArray();
            for (ResourceFile f : this.files)
                files.put(new JSONObject().put("Path", f.b())
                        .put("MimeType", f.getMimeType())
                        .put("ContentType", f.getContentType()));
            json.put("Files", files);
        } catch (Exception e) {
            // Any error is logged and the JSON built so far is returned, which may lack Files.
            Log.e(TAG, "Failed to serialize JSON", e);
        }
        return json;
    }
}
