/*
 * Describes a queued upload of an offline package file for a feed. It keeps the package's absolute
 * path, the UIDs of the offline requests bundled in it, and the earliest last-sync time among
 * those requests. The endpoint sends that time as the lastSync query parameter. toJSON and the
 * JSONObject constructor let the queue store and rebuild these values.
 */
package com.galdetix.android.missionapi.net.http.put;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.ContentRequest;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.PublishQueue;
import talvator.datasync.PutOfflinePackageResponse;
import talvator.datasync.TextUtils;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.log.Log;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publish a package of the changes made to a feed while offline. The server refuses it (409,
 * with the conflicting changes) when others changed the same contents since the last sync.
 */
public class PutOfflinePackageRequest extends ApiRequest {

    private static final String TAG = "PutOfflinePackageRequest";

    /**
     * Only the path is kept, so the file must still exist at that path when the request is sent.
     */
    private final String packagePath;
    private final long lastSync;

    /**
     * A set, so several requests with the same UID are recorded once.
     */
    private final Set<String> requestUids = new HashSet<>();

    /**
     * @param requests The offline requests in the package
     */
    public PutOfflinePackageRequest(Feed feed, File packageFile, List<ContentRequest> requests) {
        super(feed);
        this.packagePath = packageFile.getAbsolutePath();
        // Starts at Long.MAX_VALUE so the first request's lastSync always wins the minimum.
        long sync = Long.MAX_VALUE;
        for (ContentRequest r : requests) {
            requestUids.add(r.uid);
            sync = Math.min(sync, r.lastSync);
        }
        // Example: lastSync values 1500 and 1200 give 1200. With no requests the result is 0, not
        // Long.MAX_VALUE. The requests list must not be null, since the loop iterates it.
        this.lastSync = requests.isEmpty() ? 0 : sync;
    }

    public PutOfflinePackageRequest(JSONObject jo) throws JSONException {
        super(jo);
        packagePath = jo.getString("PackagePath");
        lastSync = jo.getLong("LastSync");
        JSONArray uids = jo.getJSONArray("RequestUIDs");
        for (int i = 0; i < uids.length(); i++)
            requestUids.add(uids.getString(i));
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_PUT_OFFLINE_PACKAGE;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_publish_data_package, getFeedName());
    }

    @Override
    public String getRequestEndpoint(String... args) {
        // Example: feed alpha with lastSync 1200 gives api/missions/alpha/offline, with lastSync
        // 1200 and creatorUid set to this device's UID.
        return new EndpointBuilder("api/missions").addPath(getFeedName())
                .addPath("offline")
                .addQueryParam("lastSync", lastSync)
                .addQueryParam("creatorUid", MapView.getDeviceUid())
                .toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return PutOfflinePackageResponse.class;
    }

    public String getPackagePath() {
        return packagePath;
    }

    /**
     * @return UIDs of the offline requests in the package
     */
    public Set<String> getRequestUIDs() {
        return requestUids;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            json.put("PackagePath", packagePath);
            json.put("LastSync", lastSync);
            json.put("RequestUIDs", new JSONArray(requestUids));
        } catch (Exception e) {
            Log.e(TAG, "Failed to serialize JSON", e);
        }
        return json;
    }
}
