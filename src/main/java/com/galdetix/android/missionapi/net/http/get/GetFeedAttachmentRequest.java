/*
 * Describes the download of a file attached to a map item of a feed. The content hash names both
 * the details endpoint and the file. The map item UID is kept for the caller, and a local path is
 * fixed at construction. All three are saved under "Hash", "RefUID" and "LocalPath", so a rebuilt
 * request targets the same file.
 */
package com.galdetix.android.missionapi.net.http.get;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.GetFeedAttachmentResponse;
import talvator.datasync.PublishQueue;
import talvator.datasync.TextUtils;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.log.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Download a file attached to a map item of a feed, with its details
 */
public class GetFeedAttachmentRequest extends ApiRequest {

    private static final String TAG = "GetFeedAttachmentRequest";

    /**
     * Content hash; it serves as the content UID and as a path segment in both the details URL and
     * the file URL.
     */
    private final String hash;
    private final String refUid;
    private final String localPath;

    /**
     * @param hash Hash of the file
     * @param name File name
     * @param refUid UID of the map item the file is attached to
     */
    public GetFeedAttachmentRequest(Feed feed, String hash, String name, String refUid) {
        super(feed);
        this.hash = hash;
        this.refUid = refUid;
        // The path is feed.H(), then the hash, then the file name, so files with the same name but
        // different hashes do not overwrite each other. Example: hash ab12 and name map.png end in
        // .../ab12/map.png.
        this.localPath = new File(new File(feed.H(), hash), name)
                .getAbsolutePath();
    }

    public GetFeedAttachmentRequest(JSONObject jo) throws JSONException {
        super(jo);
        hash = jo.getString("Hash");
        refUid = jo.getString("RefUID");
        // The saved path is reused as is rather than rebuilt from the feed.
        localPath = jo.getString("LocalPath");
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_GET_ATTACHMENT;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_get_attachments, getFeedName());
    }

    @Override
    public String getMatcher() {
        return "MissionContent";
    }

    @Override
    public String getRequestEndpoint(String... args) {
        // Example: feed "alpha" and hash ab12 give api/missions/alpha/contents/ab12.
        return new EndpointBuilder("api/missions").addPath(getFeedName())
                .addPath("contents").addPath(hash).toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return GetFeedAttachmentResponse.class;
    }

    @Override
    public String getContentUID() {
        return hash;
    }

    /**
     * @return UID of the map item the file is attached to
     */
    public String getRefUID() {
        return refUid;
    }

    /**
     * @return Where the file is saved
     */
    public String getLocalPath() {
        return localPath;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            json.put("Hash", hash);
            json.put("RefUID", refUid);
            json.put("LocalPath", localPath);
        } catch (Exception e) {
            Log.e(TAG, "Failed to serialize JSON", e);
        }
        return json;
    }
}
