/*
 * Describes the download of a feed file. It holds the file's content record, a local path fixed at
 * construction, and an optional chunk index, chunk size and timeouts that the download operation
 * reads. The URL is api/files/<hash>, and the hash is also the content UID. Every field is saved
 * to JSON and restored by the JSON constructor, so a queued transfer keeps its target and its
 * chunk position.
 */
package com.galdetix.android.missionapi.net.http.get;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.ContentDetails;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.GetFeedFileResponse;
import talvator.datasync.PublishQueue;
import talvator.datasync.TextUtils;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FileContent;
import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.coremap.log.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Download a feed's file, whole or chunk by chunk
 */
public class GetFeedFileRequest extends ApiRequest {

    private static final String TAG = "GetFeedFileRequest";

    private final String localPath;

    private final FileContent file;
    /**
     * All four are optional and null means unset. For the chunk fields that means the whole file
     * is fetched; for the timeouts the connection's own values are kept.
     */
    private Integer chunkIndex, chunkSize, connTimeout, soTimeout;

    /**
     * @param addToQueue True to show the download in the transfer queue
     */
    public GetFeedFileRequest(Feed feed, FileContent file, boolean addToQueue) {
        super(feed);
        this.file = file;
        // The path is feed.H(), then the file's hash, then its file name, the same layout the
        // attachment request uses.
        this.localPath = new File(new File(feed.H(), file.getHash()),
                file.getFileName()).getAbsolutePath();
        // The queue flag goes into the base request's extras, not a field of this class, so it has
        // no key in this class's own JSON.
        putExtra("AddToQueue", addToQueue);
    }

    public GetFeedFileRequest(JSONObject jo) throws JSONException {
        super(jo);
        localPath = jo.getString("LocalPath");
        // The file record is rebuilt from the saved "File" object and tied to the feed the base
        // constructor restored.
        file = new FileContent(getFeed(), new JSONData(
                jo.getJSONObject("File").toString(), true));
        // Chunk and timeout keys are optional; an absent key leaves the field null.
        chunkIndex = jo.has("ChunkIndex") ? jo.getInt("ChunkIndex") : null;
        chunkSize = jo.has("ChunkSize") ? jo.getInt("ChunkSize") : null;
        connTimeout = jo.has("ConnTimeout") ? jo.getInt("ConnTimeout") : null;
        soTimeout = jo.has("SoTimeout") ? jo.getInt("SoTimeout") : null;
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_GET_FILE;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_get_files, getFeedName());
    }

    @Override
    public String getRequestEndpoint(String... args) {
        return new EndpointBuilder("api/files").addPath(file.getHash())
                .toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return GetFeedFileResponse.class;
    }

    @Override
    public String getContentUID() {
        return file.getHash();
    }

    /**
     * @return Details of the file: UID, name and hash
     */
    public ContentDetails getDetails() {
        // A new details object is built on each call from the file record's UID, name and hash.
        JSONData json = new JSONData(true);
        json.set("uid", file.getUid());
        json.set("name", file.getFileName());
        json.set("hash", file.getHash());
        return new ContentDetails(json);
    }

    /**
     * @return Where the file is saved
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * @return Index of the chunk to get, null to get the whole file
     */
    public Integer getChunkIndex() {
        return chunkIndex;
    }

    /**
     * This setter takes a primitive int, so once set the index cannot be cleared back to null
     * through it.
     */
    public void setChunkIndex(int chunkIndex) {
        this.chunkIndex = chunkIndex;
    }

    public Integer getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(Integer chunkSize) {
        this.chunkSize = chunkSize;
    }

    public Integer getConnTimeout() {
        return connTimeout;
    }

    public void setConnTimeout(Integer connTimeout) {
        this.connTimeout = connTimeout;
    }

    public Integer getSoTimeout() {
        return soTimeout;
    }

    public void setSoTimeout(Integer soTimeout) {
        this.soTimeout = soTimeout;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            json.put("LocalPath", localPath);
            json.put("File", new JSONObject(file.toJSON(false).toString()));
            // org.json's put removes the key when the value is null. Unset fields are therefore
            // left out and come back as null through the has checks in the JSON constructor.
            json.put("ChunkIndex", chunkIndex);
            json.put("ChunkSize", chunkSize);
            json.put("ConnTimeout", connTimeout);
            json.put("SoTimeout", soTimeout);
        } catch (Exception e) {
            Log.e(TAG, "Failed to serialize JSON", e);
        }
        return json;
    }
}
