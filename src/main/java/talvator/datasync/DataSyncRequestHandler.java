/*
 * Base for handlers that start requests on a RequestManager, whose operations come from
 * PublishQueue.getOperation, and that track transfers in a map keyed by the TransferTask key.
 * addPendingOperation records a task once and signals its start. removePendingOperation drops
 * every task of a request and signals finish outside the lock. The lookups read the map under the
 * same lock. Subclasses supply the RequestManager.c callbacks.
 */
package talvator.datasync;

import android.content.Context;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.galdetix.android.http.rest.operation.NetworkOperation;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.log.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs requests on the host's request manager and keeps the transfers in progress, keyed by
 * {@link TransferTask#getKey()}. The outcome of each request comes back to the
 * {@link RequestManager.c} methods on the main thread.
 */
public abstract class DataSyncRequestHandler implements RequestManager.c {

    private static final String TAG = "DataSyncRequestHandler";

    private final RequestManager requestManager;
    /**
     * Guarded by this; LinkedHashMap keeps start order, which getActiveDownloads returns.
     */
    private final Map<String, TransferTask> tasks = new LinkedHashMap<>();

    protected DataSyncRequestHandler(Context context) {
        requestManager = new RequestManager(context) {
            @Override
            protected NetworkOperation getOperation(int requestType) {
                // Each request type maps to its operation.
                return PublishQueue.getOperation(requestType);
            }
        };
    }

    /**
     * Run a request; its outcome comes back to this handler
     *
     * @return True if the request was started
     */
    public boolean executeRequest(Request request) {
        return executeWithListener(request, this);
    }

    /**
     * Run a request; its outcome goes to the listener
     */
    public boolean executeWithListener(Request request,
            RequestManager.c listener) {
        // A null request is not run. Any other returns true once it is handed to the manager,
        // whatever the outcome.
        if (request == null)
            return false;
        Log.d(TAG, "Executing request type " + request.a());
        requestManager.execute(request, listener);
        return true;
    }

    /**
     * Record a transfer in progress
     *
     * @param hash Hash (or key) of the content
     * @param file File name
     * @param feedUid UID of the feed (or server) the transfer is for
     * @return False if the same transfer is already in progress
     */
    public synchronized boolean addPendingOperation(String hash, String file,
            TransferTask.TransferType type, String feedUid, Request request) {
        TransferTask task = new TransferTask(feedUid, type, file, hash,
                request);
        String key = task.getKey();
        // For a duplicate key the new task is dropped without notifyStart, and the first one stays
        // tracked.
        if (tasks.containsKey(key))
            return false;
        tasks.put(key, task);
        task.notifyStart();
        return true;
    }

    /**
     * The transfer of a request ended
     */
    public void removePendingOperation(Request request) {
        // Matches are collected first, because removing from the map while iterating its values
        // would throw ConcurrentModificationException.
        List<TransferTask> ended = new ArrayList<>();
        synchronized (this) {
            for (TransferTask t : tasks.values())
                if (t.request.equals(request))
                    ended.add(t);
            for (TransferTask t : ended)
                tasks.remove(t.getKey());
        }
        // Listeners are notified after the lock is released, so their code does not run while
        // holding this handler.
        for (TransferTask t : ended)
            t.notifyFinish();
    }

    public synchronized TransferTask findTask(String key) {
        return tasks.get(key);
    }

    /**
     * @return True if a transfer of this kind is in progress
     */
    public boolean isBusy(String uid, String type, String remotePath) {
        return findTask(TransferTask.buildKey(uid, type, remotePath)) != null;
    }

    /**
     * @return True if a transfer of the content is in progress
     */
    public boolean isTransferring(Feed feed, ChangeData content,
            TransferTask.TransferType type) {
        // The hash is preferred over the UID as the remote path; for example hash "h1" in feed "f"
        // looks up buildKey("f", "DOWNLOAD", "h1").
        return isBusy(feed.getUid(), type.toString(), content.getHash() != null
                ? content.getHash() : content.getUid());
    }

    /**
     * @param contentUid UID or hash of the content
     * @return Downloads of the content in progress
     */
    public synchronized List<TransferTask> getActiveDownloads(
            String contentUid) {
        List<TransferTask> ret = new ArrayList<>();
        for (TransferTask t : tasks.values())
            if (t.type == TransferTask.TransferType.DOWNLOAD
                    && t.remotePath != null && t.remotePath.equals(contentUid))
                ret.add(t);
        return ret;
    }

    protected synchronized void clearTasks() {
        // Drops tasks without calling notifyFinish.
        tasks.clear();
    }
}
