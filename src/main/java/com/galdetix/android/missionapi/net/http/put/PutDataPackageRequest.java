/*
 * Describes the request that publishes a data package to a feed. The package UID and file path are
 * copied from a MissionPackageManifest when the request is built. toJSON saves them under
 * PackageUID and PackagePath, and the JSONObject constructor reads them back.
 * PutDataPackageOperation reads getPackagePath to find the file it uploads.
 */
package com.galdetix.android.missionapi.net.http.put;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.PublishQueue;
import talvator.datasync.TextUtils;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionpackage.file.MissionPackageManifest;
import com.galdetix.coremap.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publish a data package (zip of map items and files) to a feed
 */
public class PutDataPackageRequest extends ApiRequest {

    private static final String TAG = "PutDataPackageRequest";

    private final String packageUid;
    private final String packagePath;

    /**
     * Only the UID and path are kept, so later changes to the manifest do not reach this request.
     * The file must still exist at that path when the operation opens it.
     */
    public PutDataPackageRequest(Feed feed, MissionPackageManifest manifest) {
        super(feed);
        this.packageUid = manifest.getUID();
        this.packagePath = manifest.getPath();
    }

    /**
     * Both keys are required; getString throws JSONException if either is missing.
     */
    public PutDataPackageRequest(JSONObject jo) throws JSONException {
        super(jo);
        packageUid = jo.getString("PackageUID");
        packagePath = jo.getString("PackagePath");
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_PUT_DATA_PACKAGE;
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
        // The creatorUid query parameter is filled from the device UID at the moment the endpoint
        // is built.
        return new EndpointBuilder("api/missions").addPath(getFeedName())
                .addPath("package")
                .addQueryParam("creatorUid", MapView.getDeviceUid())
                .toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return ApiResponse.class;
    }

    public String getPackageUid() {
        return packageUid;
    }

    public String getPackagePath() {
        return packagePath;
    }

    @Override
    public JSONObject toJSON() {
        // Errors while adding the keys are logged and the partial JSON is returned.
        JSONObject json = super.toJSON();
        try {
            json.put("PackageUID", packageUid);
            json.put("PackagePath", packagePath);
        } catch (Exception e) {
            Log.e(TAG, "Failed to serialize JSON", e);
        }
        return json;
    }
}
