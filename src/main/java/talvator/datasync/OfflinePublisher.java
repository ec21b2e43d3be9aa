package talvator.datasync;

import android.content.ContentValues;
import android.util.SparseArray;

import atak.core.Disposable;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.comms.TakServer;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.galdetix.database.CursorIface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps pending offline content requests in memory, indexed by key, by server and by feed, and
 * mirrors them in the offline table; database writes are queued asynchronously and run while
 * holding this object's lock.
 */
public class OfflinePublisher implements Disposable {

    private final static String TAG = "OfflinePublisher";

    private static OfflinePublisher _instance;

    /**
     * The database table where the requests are stored
     */
    public final static String OFFLINE_TABLE = "offline";

    // Database columns
    private final static String COL_ID = "_id";
    private final static String COL_SERVER = "server";
    private final static String COL_UID = "uid";
    private final static String COL_FEED = "feed";
    private final static String COL_TIME = "time";
    private final static String COL_LAST_SYNC = "lastSync";
    private final static String COL_TYPE = "type";
    private final static String COL_TITLE = "title";
    private final static String COL_CONTENT = "content";
    private final static String COL_CHANGE = "change";

    // Keys
    private final static String[] KEY_COLUMNS = new String[] {
            COL_FEED, COL_UID
    };
    /**
     * Built once from KEY_COLUMNS, e.g. "feed=? AND uid=?"; selection arguments must follow the
     * same order, feed first, then uid.
     */
    private final static String KEY_WHERE;
    static {
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < KEY_COLUMNS.length; i++) {
            where.append(KEY_COLUMNS[i]).append("=?");
            if (i < KEY_COLUMNS.length - 1)
                where.append(" AND ");
        }
        KEY_WHERE = where.toString();
    }

    /**
     * List of all pending requests and maps to quickly get them by server or by feed
     */
    private final RequestSet pendingRequests = new RequestSet();
    private final Map<String, RequestSet> requestsByServer = new HashMap<>();
    private final FeedIndex feedIndex = new FeedIndex();

    private final Set<RequestListener> listeners = new HashSet<>();
    private final FeedDatabase database = FeedDatabase.getInstance();
    private final SyncScheduler scheduler = new SyncScheduler(this);
    private final FeedRepository worker = new FeedRepository();

    /**
     * Each new instance replaces the static one, so getInstance returns whichever was constructed
     * last, or null before any.
     */
    public OfflinePublisher() {
        _instance = this;
    }

    /**
     * Returns null when the cursor has no such column instead of passing an index of -1 to the
     * cursor.
     */
    private static String getStringColumn(String column, CursorIface cursor) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }

    /**
     * Checks the connection state of the Feed's server
     * @param feed Content feed
     * @return TRUE if the server is known but not connected
     */
    public static boolean isConnected(Feed feed) {
        // Returns true only for a known server that is disconnected; an unknown server (null)
        // gives false, despite the method name.
        TakServer server = DataSyncUtils.getFeedEndpoint(feed);
        return server != null && !server.isConnected();
    }

    /**
     * Notify listeners that a request was removed
     * @param request Request that was removed
     */
    private void notifyChanged(ContentRequest request) {
        if (request == null)
            return;

        // Listeners get a snapshot and are called outside the lock, so a listener may call back
        // into this class without deadlocking.
        final FeedIndex index = new FeedIndex(request);
        for (RequestListener l : snapshotListeners())
            l.onFeedAdded(index);
    }

    /**
     * Remove the content request and return it
     *
     * @param feed FeedUid
     * @param hash Content hash
     * @param server Server URL
     * @return The request that was previously stored or NULL if there was none
     */
    private ContentRequest detachRequest(String feed, String hash, String server) {
        // The key is built from feed and hash, so removing by a hash that was never stored just
        // returns null and leaves every index unchanged.
        String key = ContentRequest.makeKey(feed, hash);

        ContentRequest old = this.pendingRequests.remove(key);
        this.feedIndex.removeItem(feed, key);

        RequestSet byServer = this.requestsByServer.get(server);
        if (byServer != null)
            byServer.remove(key);

        return old;
    }

    /**
     * Adds a request to a feed
     *
     * @param request Request to store
     */
    private void indexRequest(ContentRequest request) {
        this.pendingRequests.add(request);
        this.feedIndex.addItem(request);

        // Creates the per-server set on first use; an empty set stays in the map after its last
        // request is detached, so getServerKeys can list servers with nothing pending.
        RequestSet byServer = this.requestsByServer.get(request.server);
        if (byServer == null)
            this.requestsByServer.put(request.server, byServer = new RequestSet());
        byServer.add(request);
    }

    /**
     * Save or update an existing request in the database
     * @param request Request to add or update
     */
    private void persistRequest(ContentRequest request) {
        // Invalid requests stay in memory but are never written, so they are lost on reload.
        if (!request.isValid()) {
            Log.w(TAG, "Refusing invalid request: " + request);
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put(COL_SERVER, request.server);
        cv.put(COL_UID, request.uid);
        cv.put(COL_FEED, request.feed);
        cv.put(COL_TIME, request.timestamp);
        cv.put(COL_LAST_SYNC, request.lastSync);
        cv.put(COL_TYPE, request.type.toString());
        cv.put(COL_TITLE, request.name);
        cv.put(COL_CONTENT, request.data);
        cv.put(COL_CHANGE, request.getChange());

        // Existing rows are matched on feed and uid, so a request stored again for the same pair
        // updates that row instead of adding a second one.
        if (!hasPersistedRequest(request)) {
            Log.d(TAG, "Adding pending req for UID: " + request.key);
            this.database.insert(OFFLINE_TABLE, cv);
        } else {
            Log.d(TAG, "Updating pending req for UID: " + request.key);
            this.database.update(OFFLINE_TABLE, cv, KEY_WHERE,
                    request.feed, request.uid);
        }
    }

    /**
     * Check if a request is already persisted in the database
     * @param request Request to check
     * @return TRUE if a request with the same hash and feed already exists
     */
    private boolean hasPersistedRequest(ContentRequest request) {
        CursorIface c = null;
        try {
            c = this.database.query(OFFLINE_TABLE,
                    KEY_COLUMNS, KEY_WHERE, request.feed, request.uid);
            // True if at least one row matches; a failed query is swallowed and reported as false,
            // which leads to an insert.
            return c.moveToNext();
        } catch (Exception ignored) {
        } finally {
            if (c != null)
                c.close();
        }
        return false;
    }

    /**
     * Read all of the pending requests from the database
     * @return List of valid pending requests
     */
    private List<ContentRequest> loadRequests() {
        List<ContentRequest> ret = new ArrayList<>();
        // Map of invalid entry IDs to the invalidated request
        SparseArray<ContentRequest> invalidEntries = new SparseArray<>();
        CursorIface c = null;
        try {
            // Rows that fail to parse (for example an unknown type name, which makes valueOf
            // throw) end the whole read; requests read before the failure are still returned.
            c = this.database.query(OFFLINE_TABLE, null, null);
            int idIndex = c.getColumnIndex(COL_ID);
            while (c.moveToNext()) {
                ContentRequest req = readRequest(c);
                if (req.isValid())
                    ret.add(req);
                else
                    invalidEntries.put(c.getInt(idIndex), req);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to read offline requests", e);
        } finally {
            if (c != null)
                c.close();
        }

        // Deletes run only after the cursor is closed, so the table is never changed while it is
        // being iterated.
        try {
            // Remove invalid entries once the cursor has been closed
            for (int i = 0; i < invalidEntries.size(); i++) {
                int id = invalidEntries.keyAt(i);
                Log.e(TAG, "Removing invalid request: " + invalidEntries.valueAt(i));
                this.database.delete(OFFLINE_TABLE,
                        "_id=?", String.valueOf(id));
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to remove invalid requests", e);
        }

        return ret;
    }

    /**
     * Delete a pending request from the database
     * @param feed Feed UID
     * @param hash Content hash
     */
    private void deleteRequest(String feed, String hash) {
        this.database.delete(OFFLINE_TABLE,
                KEY_WHERE, feed, hash);
    }

    /**
     * Queue up an asynchronous deletion of the requests from the database
     * @param requests Requests to delete
     */
    private void deleteRequestsAsync(final List<ContentRequest> requests) {
        if (requests.isEmpty())
            return;

        // The database work runs later on the database's executor but takes this object's lock, so
        // it cannot interleave with the in-memory updates.
        this.database.runAsync(new Runnable() {
            @Override
            public void run() {
                synchronized (OfflinePublisher.this) {
                    for (ContentRequest req : requests)
                        deleteRequest(req.feed, req.uid);
                }
            }
        });
    }

    /**
     * Delete requests from a given server (synchronous)
     * @param server Server URL
     */
    private void deleteByServer(String server) {
        this.database.delete(OFFLINE_TABLE, "server=?", server);
    }

    private static ContentRequest readRequest(CursorIface c) {
        // Time columns are read with getColumnIndex directly, so these columns must exist; the
        // string columns tolerate being absent.
        return new ContentRequest(
                getStringColumn(COL_SERVER, c),
                getStringColumn(COL_FEED, c),
                c.getLong(c.getColumnIndex(COL_TIME)),
                c.getLong(c.getColumnIndex(COL_LAST_SYNC)),
                ContentRequest.RequestType.valueOf(getStringColumn(COL_TYPE, c)),
                getStringColumn(COL_UID, c),
                getStringColumn(COL_TITLE, c),
                getStringColumn(COL_CONTENT, c),
                getStringColumn(COL_CHANGE, c));
    }

    public static String getCreateTableSql() {
        return "CREATE TABLE " + OFFLINE_TABLE + " ("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_SERVER + " TEXT, " + COL_UID + " TEXT, "
                + COL_FEED + " TEXT, " + COL_TIME + " INTEGER, "
                + COL_LAST_SYNC + " INTEGER, "
                + COL_TYPE + " TEXT, " + COL_TITLE + " TEXT, "
                + COL_CONTENT + " TEXT, " + COL_CHANGE + " TEXT);";
    }

    /**
     * Get the instance of the offline content publisher
     * @return Offline content publisher
     */
    public static OfflinePublisher getInstance() {
        return _instance;
    }

    /**
     * Get a list of keys for each of the unique servers that have pending requests
     * @return List of server URL's that have pending requests
     */
    public synchronized List<String> getServerKeys() {
        return new ArrayList<>(this.requestsByServer.keySet());
    }

    /**
     * Check if there is a pending request associated with a given feed and hash
     * @param feed Feed
     * @param change Change data
     * @return True if we have a pending request
     */
    public synchronized boolean hasPendingRequest(Feed feed, ChangeData change) {
        // Change must be a FeedContent at runtime, or the cast below throws.
        if (feed == null || change == null)
            return false;

        String key = ContentRequest.makeKey(feed.getUid(),
                ((ChangeData) change).getHash());
        return this.pendingRequests.containsKey(key);
    }

    /**
     * Load pending requests from the database
     */
    public synchronized void reload() {
        // Loaded requests are added to the existing indexes, so calling reload twice keeps the
        // same keys but re-adds each request.
        List<ContentRequest> requests = loadRequests();
        for (ContentRequest request : requests)
            indexRequest(request);
        this.scheduler.register();
        this.worker.registerListeners();
    }

    /**
     * Remove a request from the pending cache and database
     * @param request Request to remove
     */
    public void remove(ContentRequest request) {
        removeAll(Collections.singletonList(request));
    }

    /**
     * Remove the pending request for a feed's content hash from the cache
     * and database.
     * @param feed Content feed
     * @param hash Content hash
     */
    public void cancelRequest(Feed feed, String hash) {
        if (!feed.isValid())
            return;
        final ContentRequest old;
        // The lock covers only the in-memory removal and queueing the delete; listeners are told
        // afterwards, outside the lock.
        synchronized (this) {
            old = detachRequest(feed.uid, hash, feed.serverUid);
            if (old != null)
                deleteRequestsAsync(Collections.singletonList(old));
        }
        notifyChanged(old);
    }

    /**
     * Remove an listener from request changes
     * @param l Request listener
     */
    public synchronized void removeListener(RequestListener l) {
        this.listeners.remove(l);
    }

    /**
     * Remove a batch of requests from cache and database
     * @param requests List of requests to remove
     */
    public void removeAll(List<ContentRequest> requests) {
        if (requests.isEmpty())
            return;
        synchronized (this) {
            for (ContentRequest r : requests)
                detachRequest(r.feed, r.uid, r.server);
            deleteRequestsAsync(requests);
        }
        for (ContentRequest r : requests)
            notifyChanged(r);
    }

    /**
     * Remove pending requests from a given server
     * @param server Server URL
     */
    public void removeServer(final String server) {
        final RequestSet requests;
        synchronized (this) {
            // The removed server's requests are dropped from pendingRequests and feedIndex.
            requests = this.requestsByServer.remove(server);
            if (requests != null) {
                this.pendingRequests.removeAll(requests);
                for (ContentRequest r : requests.toList())
                    this.feedIndex.removeItem(r.feed, r.key);
            }
            // The database delete is queued even when no requests were cached for the server, so
            // rows persisted without being indexed are cleared too.
            this.database.runAsync(new Runnable() {
                @Override
                public void run() {
                    synchronized (OfflinePublisher.this) {
                        deleteByServer(server);
                    }
                }
            });
        }

        if (requests == null)
            return;

        List<ContentRequest> list = requests.toList();
        if (!list.isEmpty()) {
            final FeedIndex index = new FeedIndex(list);
            for (RequestListener l : snapshotListeners())
                l.onFeedAdded(index);
        }
    }

    /**
     * Add a new content request to the queue
     * @param request Request to add
     */
    public void store(ContentRequest request) {
        storeAll(Collections.singletonList(request));
    }

    @Override
    public synchronized void dispose() {
        this.worker.dispose();
        this.pendingRequests.clear();
        this.requestsByServer.clear();
        this.scheduler.unregister();
    }

    /**
     * Add a listener for request changes
     * @param l Request listener
     */
    public synchronized void addListener(RequestListener l) {
        this.listeners.add(l);
    }

    /**
     * Add a list of requests to the queue
     * @param requests List of requests
     */
    public void storeAll(final List<ContentRequest> requests) {
        if (FileSystemUtils.isEmpty(requests))
            return;

        List<ContentRequest> old = new ArrayList<>();

        synchronized (this) {
            for (ContentRequest r : requests) {
                // A request already stored under the same key is reported to listeners as removed
                // before the new one is reported as added.
                ContentRequest oldReq = this.pendingRequests.get(r.key);
                if (oldReq != null)
                    old.add(oldReq);
                indexRequest(r);

                // One task is queued for each request, and each task persists the whole list, so a
                // list of n requests is written n times.
                this.database.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (OfflinePublisher.this) {
                            for (ContentRequest r : requests)
                                persistRequest(r);
                        }
                    }
                });
            }
        }

        if (!old.isEmpty()) {
            final FeedIndex index = new FeedIndex(old);
            for (RequestListener l : snapshotListeners())
                l.onFeedAdded(index);
        }

        final FeedIndex index = new FeedIndex(requests);
        for (RequestListener l : snapshotListeners())
            l.onFeedRemoved(index);
    }

    /**
     * Get a snapshot of the registered request listeners
     * @return List of request change listeners
     */
    synchronized List<RequestListener> snapshotListeners() {
        // Copy taken under the lock so listeners can be added or removed while a notification
        // runs.
        return new ArrayList<>(this.listeners);
    }

    /**
     * Get the total number of requests associated with a feed
     * @param feed Feed UID
     * @return Number of requests
     */
    public synchronized int countForFeed(String feed) {
        RequestSet requests = this.feedIndex.get(feed);
        return requests != null ? requests.size() : 0;
    }

    /**
     * Get a list of content requests associated with a feed
     * @param feed Feed UID
     * @return List of content requests
     */
    public synchronized List<ContentRequest> getRequestsForFeed(String feed) {
        RequestSet requests = this.feedIndex.get(feed);
        return requests != null ? requests.toList()
                : new ArrayList<ContentRequest>();
    }

    /**
     * Get the list of pending requests for a set of UID's
     * @param hashes Set of hashes
     * @return List of associated request in the set
     */
    public synchronized List<ContentRequest> selectRequests(Set<String> hashes) {
        RequestSet ret = new RequestSet();
        // Entries are looked up as request keys, not raw hashes; unknown keys are skipped.
        for (String key : hashes) {
            ContentRequest req = this.pendingRequests.get(key);
            if (req != null)
                ret.add(req);
        }
        return ret.toList();
    }

    /**
     * Get the list of requests associated with a server
     * @param server Server URL
     * @return List of content requests for a given server
     */
    public synchronized List<ContentRequest> getRequestsForServer(String server) {
        RequestSet requests = this.requestsByServer.get(server);
        return requests == null ? new ArrayList<ContentRequest>()
                : requests.toList();
    }
}
