/*
 * Describes one mission server request and carries it between threads as JSON. A subclass supplies
 * the request type, tag and error text, and optionally a matcher, endpoint and response class.
 * This base keeps the connect string, feed name and UID, extras, retry count and offline fallback
 * requests. createRequest registers the request with PublishQueue and packs the concrete class
 * name and the toJSON text into a Request. fromRequest reflects on that class name and calls its
 * public JSONObject constructor, so every concrete subclass needs one, and any state toJSON does
 * not write is lost in transit.
 */
package talvator.datasync;

import com.foxykeep.datadroid.requestmanager.Request;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A mission server REST request: the server and feed it is for, what it asks of the server and how
 * its answer is read. It travels to its operation as JSON inside a request manager Request, and is
 * rebuilt from there with the subclass's JSON constructor.
 */
public abstract class ApiRequest {

    private static final String TAG = "ApiRequest";

    /** Request parameters holding the request's class and JSON */
    public static final String PARAM_CLASS = "api_request_class";
    public static final String PARAM_JSON = "api_request_json";

    private final String serverConnectString;
    private final String feedName;
    private final String feedUid;
    private final JSONObject extras;
    /**
     * Content changes kept with the request; they are written under OfflineRequests so they
     * survive the trip through a Request.
     */
    private final List<ContentRequest> offlineRequests = new ArrayList<>();
    /**
     * Starts at 0 and travels as RetryCount; within this class only setRetryCount changes it.
     */
    private int retryCount;
    /**
     * Never serialized, so it is null after the JSON constructor until getFeed loads it by
     * feedUid.
     */
    private Feed feed;

    /**
     * Passes the feed's server URL where a connect string is expected; getServerURL accepts an
     * http(s) URL in that place.
     */
    protected ApiRequest(Feed feed) {
        this(feed.getServerUrl(), feed.getName(), feed.getUid());
        // Keeps the given Feed so getFeed needs no repository lookup; the delegated constructor
        // has already copied URL, name and UID from it.
        this.feed = feed;
    }

    /**
     * @param serverConnectString Connect string of the server
     * @param feedName Name of the feed (or of the request's scope)
     * @param feedUid UID of the feed (or of the request's scope)
     */
    protected ApiRequest(String serverConnectString, String feedName,
            String feedUid) {
        this.serverConnectString = serverConnectString;
        this.feedName = feedName;
        this.feedUid = feedUid;
        // Extras start empty; putExtra writes into this object, and toJSON embeds it as is.
        this.extras = new JSONObject();
    }

    /**
     * Reverses toJSON: the first four keys are required and throw JSONException when absent,
     * RetryCount defaults to 0 and OfflineRequests may be missing.
     */
    protected ApiRequest(JSONObject json) throws JSONException {
        this.serverConnectString = json.getString("ServerConnectString");
        this.feedName = json.getString("FeedName");
        this.feedUid = json.getString("FeedUID");
        this.extras = json.getJSONObject("Extras");
        this.retryCount = json.optInt("RetryCount");
        // optJSONArray gives null when the key is absent or not an array, so JSON written without
        // offline entries still loads.
        JSONArray offline = json.optJSONArray("OfflineRequests");
        if (offline != null) {
            for (int i = 0; i < offline.length(); i++)
                offlineRequests.add(ContentRequest.fromJSON(
                        offline.getJSONObject(i)));
        }
    }

    /**
     * @return Request type, which picks the operation that runs the request
     */
    public abstract int getRequestType();

    public abstract String getTag();

    /**
     * @return Message shown when the request fails
     */
    public abstract String getErrorMessage();

    /**
     * @return Type the server names in its JSON answer, or null when the answer is not checked
     */
    public String getMatcher() {
        return null;
    }

    /**
     * @param args Extra path arguments, if any
     * @return Endpoint relative to the server URL
     */
    public String getRequestEndpoint(String... args) {
        return null;
    }

    /**
     * @return Class the response is built as (see {@link ApiResponse#create})
     */
    public Class<? extends ApiResponse> getResponseClass() {
        return null;
    }

    /**
     * Valid only when FileSystemUtils.isEmpty reports none of the three identifying strings empty.
     */
    public boolean isValid() {
        return !FileSystemUtils.isEmpty(serverConnectString)
                && !FileSystemUtils.isEmpty(feedName)
                && !FileSystemUtils.isEmpty(feedUid);
    }

    /**
     * The feed given to the request, or else the one stored under the request's feed UID
     */
    public Feed getFeed() {
        // Looks the feed up once and caches it; if the repository has none for the UID, it stays
        // null and the lookup repeats on the next call.
        if (feed == null)
            feed = FeedRepository2.getInstance().getFeed(feedUid);
        return feed;
    }

    public String getFeedName() {
        return feedName;
    }

    public String getFeedUID() {
        return feedUid;
    }

    public String getServerConnectString() {
        return serverConnectString;
    }

    /**
     * @return Base URL of the request's server (from the host's server list), null if unknown
     */
    public String getServerURL() {
        com.galdetix.comms.p server = com.galdetix.comms.q.a()
                .b(serverConnectString);
        // Some requests are made with the server's URL in place of its connect string
        if (server == null && serverConnectString != null
                && serverConnectString.matches("https?://.*"))
            return serverConnectString;
        return server != null ? server.getURL() : null;
    }

    /**
     * @return UID or hash of the content the request is about, or null
     */
    public String getContentUID() {
        return null;
    }

    /**
     * Extras live in the JSON object so they travel with toJSON; a JSONException is logged and the
     * value dropped rather than thrown.
     */
    public void putExtra(String key, boolean value) {
        try {
            extras.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to set extra: " + key, e);
        }
    }

    public void putExtra(String key, long value) {
        try {
            extras.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to set extra: " + key, e);
        }
    }

    /**
     * Returns the default when the key is absent or its value cannot be read as a boolean.
     */
    public boolean getExtra(String key, boolean defaultValue) {
        return extras.optBoolean(key, defaultValue);
    }

    public long getExtra(String key, long defaultValue) {
        return extras.optLong(key, defaultValue);
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Pending content changes that go offline if the request fails
     */
    public List<ContentRequest> getOfflineRequests() {
        // Returns the live list, so a caller's changes alter what toJSON writes.
        return offlineRequests;
    }

    public void addOfflineRequest(ContentRequest request) {
        offlineRequests.add(request);
    }

    public void addOfflineRequests(List<ContentRequest> requests) {
        offlineRequests.addAll(requests);
    }

    /**
     * Writes exactly the keys the JSON constructor reads; after a logged JSONException the object
     * filled so far is still returned.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("ServerConnectString", serverConnectString);
            json.put("FeedName", feedName);
            json.put("FeedUID", feedUid);
            json.put("Extras", extras);
            json.put("RetryCount", retryCount);
            JSONArray offline = new JSONArray();
            for (ContentRequest r : offlineRequests)
                offline.put(r.toJSON());
            json.put("OfflineRequests", offline);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to serialize JSON", e);
        }
        return json;
    }

    /**
     * @return Request manager request carrying this request to its operation
     */
    public Request createRequest() {
        // Registration comes first on every call, before the request is packed.
        PublishQueue.registerOperation(this);
        // The type picks the operation, while the class name and JSON text let fromRequest rebuild
        // the same subclass.
        Request request = new Request(getRequestType());
        request.put(PARAM_CLASS, getClass().getName());
        // The JSON text is a snapshot taken now, so later changes to this object do not reach the
        // Request.
        request.put(PARAM_JSON, toJSON().toString());
        return request;
    }

    /**
     * Rebuild the API request carried by a request manager request
     *
     * @return The request, or null if the request carries none
     */
    public static ApiRequest fromRequest(Request request) {
        String className = request != null ? request.r(PARAM_CLASS) : null;
        // No class name, including the case of a null request, means no API request is carried.
        if (FileSystemUtils.isEmpty(className))
            return null;
        try {
            // Needs a public constructor taking JSONObject on the named class; an unknown class, a
            // missing constructor, bad JSON, a failing constructor or a wrong type all end in the
            // catch below.
            return (ApiRequest) Class.forName(className)
                    .getConstructor(JSONObject.class)
                    .newInstance(new JSONObject(request.r(PARAM_JSON)));
        } catch (Exception e) {
            Log.e(TAG, "Failed to read request: " + className, e);
            return null;
        }
    }

    @Override
    public String toString() {
        // getTag comes from the subclass.
        return getTag() + ": " + feedName + " @ " + serverConnectString;
    }
}
