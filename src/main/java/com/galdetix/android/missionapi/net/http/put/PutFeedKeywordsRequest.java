/*
 * Describes a queued hashtag update for a feed or for one of its contents. The optional content
 * UID picks the endpoint, and the hashtags become the body that PutFeedKeywordsOperation sends.
 * toJSON and the JSONObject constructor let the queue store and rebuild the request, with the
 * hashtags kept as a plain array of strings.
 */
package com.galdetix.android.missionapi.net.http.put;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.ChangeData;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.PublishQueue;
import talvator.datasync.TextUtils;

import atak.core.fb;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Set the hashtags of a feed, or of one of its contents
 */
public class PutFeedKeywordsRequest extends ApiRequest {

    private static final String TAG = "PutFeedKeywordsRequest";

    /**
     * Null when the hashtags belong to the feed itself.
     */
    private final String contentUid;
    private final fb hashtags;

    public PutFeedKeywordsRequest(Feed feed, fb hashtags) {
        this(feed, null, hashtags);
    }

    /**
     * @param owner Content the hashtags belong to (null for the feed itself)
     */
    public PutFeedKeywordsRequest(Feed feed, ChangeData owner, fb hashtags) {
        super(feed);
        // Only the owner's UID is kept, so later changes to the owner object don't reach the
        // request.
        this.contentUid = owner != null ? owner.getUid() : null;
        this.hashtags = hashtags;
    }

    public PutFeedKeywordsRequest(JSONObject jo) throws JSONException {
        super(jo);
        // org.json drops a key that is put with a null value, so a feed-level request is stored
        // without ContentUID and reads back as null here.
        contentUid = jo.optString("ContentUID", null);
        JSONArray tags = jo.getJSONArray("Hashtags");
        List<String> list = new ArrayList<>(tags.length());
        // Every element is read as a string, and the resulting list goes to the fb constructor.
        for (int i = 0; i < tags.length(); i++)
            list.add(tags.getString(i));
        hashtags = new fb(list);
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_PUT_KEYWORDS;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_publish_hashtags, getFeedName());
    }

    @Override
    public String getRequestEndpoint(String... args) {
        EndpointBuilder ep = new EndpointBuilder("api/missions")
                .addPath(getFeedName());
        // Example: content c1 on feed alpha gives api/missions/alpha/contents/c1/keywords. With no
        // content the endpoint is api/missions/alpha/keywords.
        if (contentUid != null)
            ep.addPath("contents").addPath(contentUid);
        return ep.addPath("keywords").toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return ApiResponse.class;
    }

    @Override
    public String getContentUID() {
        return contentUid;
    }

    public fb getHashtags() {
        return hashtags;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            json.put("ContentUID", contentUid);
            json.put("Hashtags", new JSONArray(hashtags));
        } catch (Exception e) {
            Log.e(TAG, "Failed to serialize JSON", e);
        }
        return json;
    }
}
