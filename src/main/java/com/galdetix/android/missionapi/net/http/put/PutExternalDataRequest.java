/*
 * Describes the request that adds external data to a feed. The data provider's JSON is turned into
 * a string once, at construction, and kept as the body. toJSON saves the body under Body, and
 * PutExternalDataOperation sends it with PUT to the feed's externaldata path.
 */
package com.galdetix.android.missionapi.net.http.put;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.AppResources;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.JsonDataProvider;
import talvator.datasync.PublishQueue;
import talvator.datasync.PutExternalDataResponse;
import talvator.datasync.TextUtils;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add external data (a link to data kept elsewhere) to a feed
 */
public class PutExternalDataRequest extends ApiRequest {

    private static final String TAG = "PutExternalDataRequest";

    /**
     * Holding a string rather than the provider lets the request be written to JSON and restored
     * without the provider.
     */
    private final String body;

    public PutExternalDataRequest(Feed feed, JsonDataProvider data) {
        super(feed);
        // Because getData(false) is read here, later changes to the provider's data do not affect
        // this request.
        this.body = data.getData(false).toString();
    }

    public PutExternalDataRequest(JSONObject jo) throws JSONException {
        super(jo);
        // Body is required; getString throws JSONException when it is absent.
        body = jo.getString("Body");
    }

    @Override
    public int getRequestType() {
        return PublishQueue.REQUEST_PUT_EXTERNAL_DATA;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getErrorMessage() {
        return TextUtils.getFormattedString(
                AppResources.Strings.mn_failed_to_publish_external_data, getFeedName());
    }

    @Override
    public String getMatcher() {
        return "ExternalMissionData";
    }

    @Override
    public String getRequestEndpoint(String... args) {
        // The path segments are api/missions, the feed name and externaldata. creatorUid is set
        // from the device UID when the endpoint is built.
        return new EndpointBuilder("api/missions").addPath(getFeedName())
                .addPath("externaldata")
                .addQueryParam("creatorUid", MapView.getDeviceUid())
                .toString();
    }

    @Override
    public Class<? extends ApiResponse> getResponseClass() {
        return PutExternalDataResponse.class;
    }

    /**
     * @return JSON of the external data
     */
    public String getBody() {
        return body;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            json.put("Body", body);
        } catch (Exception e) {
            Log.e(TAG, "Failed to serialize JSON", e);
        }
        return json;
    }
}
