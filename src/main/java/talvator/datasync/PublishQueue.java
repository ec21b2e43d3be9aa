/*
 * Sends mission server requests through the host's request manager and routes each outcome.
 * enqueue rejects invalid requests and defers a refresh that is already running for the same feed,
 * so it runs once more when the running one ends; everything else is executed. The a and b
 * overrides receive the outcomes on the main thread, and both successes and failures end in
 * onResponse. onResponse retries retryable failures, offers the response to the result handlers,
 * tells the request's callback and the ItemChangeListener listeners, and finally tells the
 * FeedRequestCallback listeners. Requests that fail with -1 are held until flush sends them again.
 */
package talvator.datasync;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.galdetix.android.http.rest.operation.GetCotHistoryOperation;
import com.galdetix.android.http.rest.operation.NetworkOperation;
import com.galdetix.android.http.rest.operation.SimpleHttpOperation;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.coremap.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Queue of mission server requests. Requests go to the host's request manager; their results are
 * handed to the result handlers, the request's own callback and the registered listeners.
 * Requests that cannot reach their server are kept and sent again on {@link #flush()}.
 */
public abstract class PublishQueue extends DataSyncRequestHandler
        implements RequestSubmitter {

    private static final String TAG = "PublishQueue";

    /** Request types, which pick the operation that runs a request */
    public static final int REQUEST_GET_FEEDS_LIST = 4001, REQUEST_GET_FEED = 4002,
            REQUEST_GET_FEED_CHANGES = 4003, REQUEST_GET_FEED_COT = 4004,
            REQUEST_GET_FILE = 4005, REQUEST_GET_ATTACHMENT = 4006,
            REQUEST_GET_INVITES = 4007, REQUEST_GET_LOGS = 4008, REQUEST_GET_ROLE = 4009,
            REQUEST_GET_SUBS = 4010, CLIENT_ENDPOINTS = 4011, GROUPS = 4012,
            PUT_MAP_ITEMS = 4020, REQUEST_PUT_SUBSCRIPTION = 4021, REQUEST_PUT_INVITE = 4022,
            REQUEST_PUT_KEYWORDS = 4023, REQUEST_PUT_PASSWORD = 4024, REQUEST_PUT_ROLE = 4025,
            REQUEST_PUT_FEED = 4026, REQUEST_PUT_ITEMS = 4027, REQUEST_PUT_FILES = 4028,
            REQUEST_PUT_FILES_METADATA = 4029, REQUEST_PUT_LOGS = 4036,
            REQUEST_PUT_DATA_PACKAGE = 4037, REQUEST_PUT_OFFLINE_PACKAGE = 4038,
            REQUEST_PUT_EXTERNAL_DATA = 4039,
            REQUEST_DELETE_FEED = 4030, REQUEST_DELETE_FILES = 4031, REQUEST_DELETE_ITEMS = 4032,
            REQUEST_DELETE_LOGS = 4033, REQUEST_DELETE_EXTERNAL_DATA = 4034,
            REQUEST_DELETE_INVITE = 4035;

    /** Request parameter naming the feed (or server) a request is for */
    private static final String PARAM_KEY = "datasync_key";
    /**
     * A failed request with a retryable status is resent at most this many times.
     */
    private static final int MAX_RETRIES = 3;

    /** Operation class of each request type; API requests add theirs when first sent */
    private static final Map<Integer, String> operations = new ConcurrentHashMap<>();
    static {
        // The preset entries cover host request types that are not built from an ApiRequest;
        // registerOperation adds the rest at run time.
        operations.put(com.galdetix.android.http.rest.c.g,
                GetCotHistoryOperation.class.getName());
        operations.put(com.galdetix.android.http.rest.c.h,
                SimpleHttpOperation.class.getName());
        operations.put(com.galdetix.android.http.rest.c.d,
                ClientListOperation.class.getName());
    }

    /**
     * Set by the constructor, so getInstance returns the most recently constructed queue, and null
     * before any exists.
     */
    private static PublishQueue instance;

    /**
     * Copy-on-write, so listeners can be added or removed while an outcome is being reported.
     */
    private final Set<Listener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Callback objects keyed by host Request; onResponse removes the entry once the outcome is
     * delivered.
     */
    private final Map<Request, Object> callbacks = new ConcurrentHashMap<>();
    /** Refreshes asked for while the same one runs, by label and feed: each runs once more after it */
    private final Map<String, ApiRequest> again = new ConcurrentHashMap<>();
    /**
     * Requests held for flush; every access synchronizes on this list.
     */
    private final List<ApiRequest> held = new ArrayList<>();
    /**
     * onResponse tries these in order until one dispatch returns true.
     */
    private final List<DataSyncRestResultHandler> handlers = new ArrayList<>();
    private final DataSyncResultHandler resultHandler;

    protected PublishQueue(Context context) {
        super(context);
        instance = this;
        // The concrete subclass must implement HandlerContext, or these casts throw
        // ClassCastException. The first handler is also kept to handle results of host requests.
        handlers.add(resultHandler = new DataSyncResultHandler((HandlerContext) this));
        handlers.add(new PutResultHandler((HandlerContext) this));
        handlers.add(new DeleteResultHandler((HandlerContext) this));
    }

    public static PublishQueue getInstance() {
        return instance;
    }

    /**
     * Requests of this one's type run on the operation named after its class
     * (XRequest: XOperation)
     */
    static void registerOperation(ApiRequest request) {
        // A com.x.GetFooRequest type maps to com.x.GetFooOperation; a later registration for the
        // same type replaces the earlier one.
        operations.put(request.getRequestType(), request.getClass().getName()
                .replaceAll("Request$", "Operation"));
    }

    static NetworkOperation getOperation(int requestType) {
        String name = operations.get(requestType);
        try {
            // Reflection builds a new operation on each call. An unknown type gives null, and so
            // does a failed instantiation, which is also logged.
            return name != null ? (NetworkOperation) Class.forName(name)
                    .newInstance() : null;
        } catch (Exception e) {
            Log.e(TAG, "No operation " + name, e);
            return null;
        }
    }

    /**
     * @param key UID of the feed (or the server) the request is for
     */
    public static Request createRequest(int requestType, String key) {
        // The key is stored under PARAM_KEY so that feedFromRequest can look the feed up when the
        // request is not an ApiRequest.
        return new Request(requestType).put(PARAM_KEY, key);
    }

    /**
     * @return The feed a request is for, or null
     */
    public static Feed feedFromRequest(Request request) {
        ApiRequest r = ApiRequest.fromRequest(request);
        // Uses the ApiRequest's feed when there is one; otherwise looks the feed up in the feed
        // repository by the stored key.
        return r != null ? r.getFeed()
                : FeedRepository2.getInstance().getFeed(request.r(PARAM_KEY));
    }

    /**
     * @return The feeds in a server's answer (its "data" array), or null if it holds none
     */
    public static List<Feed> parseFeeds(ApiRequest request, JSONData json) {
        JSONData data = json != null ? json.getChild("data") : null;
        if (data == null)
            return null;
        List<Feed> feeds = new ArrayList<>();
        if (data.z()) {
            // A single mission, possibly inside a subscription
            JSONData mission = data.getChild("mission");
            // The object is written out as text inside brackets and read back, giving a
            // one-element array the loop below can walk.
            data = new JSONData("[" + (mission != null ? mission : data) + "]",
                    false);
        }
        for (JSONData m : data) {
            // Each feed is stamped with the request's server connect string before parsing, which
            // ties it to that server. An empty data array gives an empty list, not null.
            m.set("serverUid", request.getServerConnectString());
            Feed f = Feed.j(m);
            if (f != null)
                feeds.add(f);
        }
        return feeds;
    }

    /**
     * @return The (first) feed in a server's answer, or null
     */
    public static Feed parseFeed(ApiRequest request, JSONData json) {
        List<Feed> feeds = parseFeeds(request, json);
        return feeds == null || feeds.isEmpty() ? null : feeds.get(0);
    }

    public static Feed parseFeed(ApiRequest request, String json) {
        return json != null ? parseFeed(request, new JSONData(json, false))
                : null;
    }

    public void addListener(Listener l) {
        listeners.add(l);
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }

    public List<Listener> getListeners() {
        return new ArrayList<>(listeners);
    }

    /**
     * Send a request
     *
     * @return True if the request was accepted
     */
    public boolean enqueue(ApiRequest request) {
        if (request == null || !request.isValid()) {
            Log.w(TAG, "Invalid request: " + request);
            return false;
        }
        Request r = request.createRequest();
        String label = getLabel(request);
        // Only the three refresh kinds have a label. When addPendingOperation refuses the label,
        // the same refresh is already running for this feed.
        if (label != null && !addPendingOperation(label, label,
                TransferTask.TransferType.DOWNLOAD, request.getFeedUID(), r)) {
            Log.d(TAG, "Already running: " + request);
            // Keyed by label plus feed UID, so several asks while one runs collapse into the
            // latest. True is still returned because the refresh will happen.
            again.put(label + request.getFeedUID(), request);
            return true;
        }
        return executeRequest(r);
    }

    /** A refresh asked for while this one ran now runs, as this one may have read older data */
    @Override
    public void removePendingOperation(Request request) {
        // Runs on every success and every failure, so a deferred refresh follows the running one
        // whatever its outcome. remove takes the deferred request off the map so it runs only
        // once.
        super.removePendingOperation(request);
        ApiRequest r = ApiRequest.fromRequest(request);
        String label = r != null ? getLabel(r) : null;
        ApiRequest next = label != null ? again.remove(label + r.getFeedUID()) : null;
        if (next != null)
            enqueue(next);
    }

    /**
     * Run a request, telling the listeners it is queued (so downloads show as pending)
     */
    @Override
    public boolean executeWithListener(Request request,
            RequestManager.c listener) {
        ApiRequest r = ApiRequest.fromRequest(request);
        // Each RequestCallback listener gets onRequestComplete with the feed and content UIDs
        // before the host runs the request. Requests that are not ApiRequests skip this step.
        for (Listener l : listeners)
            if (l instanceof RequestCallback && r != null)
                ((RequestCallback) l).onRequestComplete(request,
                        r.getFeedUID(), r.getContentUID());
        return super.executeWithListener(request, listener);
    }

    /**
     * Send a request; its response also goes to the callback
     */
    @Override
    public boolean submit(ApiRequest request, ApiResponseListener callback) {
        return send(request, callback);
    }

    public boolean sendWithCallback(ApiRequest request,
            ItemChangeListener callback) {
        return send(request, callback);
    }

    private boolean send(ApiRequest request, Object callback) {
        // The callback is keyed by the request's createRequest result. With a null callback or a
        // null request nothing is stored, and enqueue alone decides the outcome.
        if (callback != null && request != null)
            callbacks.put(request.createRequest(), callback);
        return enqueue(request);
    }

    /**
     * Send again the requests that could not reach their server
     */
    public void flush() {
        List<ApiRequest> list;
        synchronized (held) {
            // Copying and clearing under the lock before resending means a request that fails
            // again is held in a fresh list, not added to the one being walked.
            list = new ArrayList<>(held);
            held.clear();
        }
        for (ApiRequest r : list)
            enqueue(r);
    }

    public void dispose() {
        listeners.clear();
        callbacks.clear();
        synchronized (held) {
            held.clear();
        }
        clearTasks();
    }

    /**
     * The three kinds of refresh a feed or server is busy with while they run
     */
    private static String getLabel(ApiRequest r) {
        // Only these three request types are deduplicated by enqueue; all other types return null
        // and always run.
        switch (r.getRequestType()) {
            case REQUEST_GET_FEED:
                return "getFeed";
            case REQUEST_GET_FEED_CHANGES:
                return "getChanges";
            case REQUEST_GET_FEEDS_LIST:
                return "getFeeds";
        }
        return null;
    }

    /* Outcome of the requests (main thread) */

    @Override
    public void a(Request request, Bundle resultData) {
        // Clears the pending entry first, so any deferred refresh is queued as soon as this
        // outcome arrives.
        removePendingOperation(request);
        ApiRequest r = ApiRequest.fromRequest(request);
        if (r == null) {
            // A host request's result goes to its handler; the listeners hear of its failures
            resultHandler.handleResult(request, resultData);
            return;
        }
        // A result without a status code counts as 200.
        int status = resultData.getInt(NetworkOperation.PARAM_STATUSCODE, 200);
        onResponse(request, r, ApiResponse.create(r, resultData, status), null);
    }

    @Override
    public void b(Request request, Bundle resultData) {
        // Failures carrying a message are reported as status 500 together with that message.
        onFailed(request, new RequestManager.a(500),
                resultData.getString(RequestManager.ERROR_MESSAGE));
    }

    @Override
    public void a(Request request, RequestManager.a error) {
        onFailed(request, error, null);
    }

    @Override
    public void a(Request request) {
        onFailed(request, new RequestManager.a(500), "Invalid response");
    }

    private void onFailed(Request request, RequestManager.a error,
            String msg) {
        removePendingOperation(request);
        ApiRequest r = ApiRequest.fromRequest(request);
        Log.w(TAG, "Request failed (" + error.a() + "): " + r + " " + msg);
        if (r == null) {
            // A host request that is not an ApiRequest reaches only the FeedRequestCallback
            // listeners.
            notifyDone(request, error, null);
            return;
        }
        if (error.a() == -1) {
            // Server not reachable: keep the request for the next flush
            synchronized (held) {
                held.add(r);
            }
        }
        // Every ApiRequest failure is recorded and notified under its feed UID, with the message,
        // or else the numeric error as text.
        MessageSender.sendError(r.getFeedUID(), r.getErrorMessage(),
                msg != null ? msg : String.valueOf(error.a()));
        Object cb = callbacks.get(request);
        // An ApiListener callback gets onError here and is removed before onResponse runs.
        if (cb instanceof ApiListener) {
            callbacks.remove(request);
            ((ApiListener) cb).onError(request, String.valueOf(error.a()), msg);
        }
        // The failure then takes the same path as a success response, with no result data and the
        // error value as status.
        onResponse(request, r, ApiResponse.create(r, null, error.a()), error);
    }

    private void onResponse(Request request, ApiRequest r, ApiResponse resp,
            RequestManager.a error) {
        Object cb = callbacks.remove(request);
        // A retryable failure is resent with its callback, and its retry count goes up by one.
        // This happens only while the count is below MAX_RETRIES and the status is not -1, which
        // the failure path already holds for flush. A request whose count has reached 3 is not
        // retried.
        if (!resp.isSuccess() && resp.shouldRetry() && resp.getStatus() != -1
                && r.getRetryCount() < MAX_RETRIES) {
            r.setRetryCount(r.getRetryCount() + 1);
            send(r, cb);
            return;
        }
        // Handlers are tried in constructor order: DataSyncResultHandler, then PutResultHandler,
        // then DeleteResultHandler. The first one that handles the response stops the chain.
        for (DataSyncRestResultHandler h : handlers)
            if (h.dispatch(r, resp))
                break;
        if (cb instanceof ApiResponseListener)
            ((ApiResponseListener) cb).onResponse(r, resp);
        else if (cb instanceof ItemChangeListener)
            ((ItemChangeListener) cb).onItemChanged(r, resp);
        // Listeners implementing ItemChangeListener hear every ApiRequest outcome, after the
        // request's own callback.
        for (Listener l : listeners)
            if (l instanceof ItemChangeListener)
                ((ItemChangeListener) l).onItemChanged(r, resp);
        // A request's offline copies are kept only when it fails: a done request carries none
        if (resp.isSuccess() && !r.getOfflineRequests().isEmpty()) {
            r.getOfflineRequests().clear();
            // The rewritten JSON is stored back in the host request, so it no longer carries the
            // cleared offline copies.
            request.put(ApiRequest.PARAM_JSON, r.toJSON().toString());
        }
        notifyDone(request, error, resp.getExtras());
    }

    private void notifyDone(Request request, RequestManager.a error,
            Bundle data) {
        Feed feed = feedFromRequest(request);
        // Each FeedRequestCallback listener gets the feed (possibly null), the host request, the
        // error (null on success) and the extras. Null extras are replaced by an empty bundle.
        for (Listener l : listeners)
            if (l instanceof FeedRequestCallback)
                ((FeedRequestCallback) l).onFeedRequest(feed, request, error,
                        data != null ? data : new Bundle());
    }
}
