/*
 * Keeps one OfflineFeedHandler per feed UID and routes events from the feed list, the sync
 * manager, the offline publisher and the publish queue to the matching handler. The map is guarded
 * by this object's monitor. Methods that loop over it work on a copy from copyFeedStates, so calls
 * into handlers run without the lock held. registerListeners fills the map from FeedRepository2's
 * current feeds before it subscribes, and dispose unsubscribes from the same four sources. Each
 * constructor call replaces the instance that getInstance returns.
 */
package talvator.datasync;

import android.os.Bundle;

import atak.core.akb;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.net.http.get.GetFeedChangesRequest;
import com.galdetix.android.missionapi.net.http.put.PutOfflinePackageRequest;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps an offline handler for each feed and forwards request and change
 * events to it.
 */
public class FeedRepository implements RequestListener,
        FeedRepository2.FeedListener,
        FeedChangesListener,
        OfflineListener,
        FeedRequestCallback,
        ItemChangeListener,
        akb {

    private final static String TAG = "OfflineFeedManager";
    /**
     * Set by every constructor call, so getInstance returns the most recently built repository, or
     * null if none has been built.
     */
    private static FeedRepository instance;

    /**
     * Keyed by feed UID and guarded by this object's monitor.
     */
    private final Map<String, OfflineFeedHandler> feedStates = new HashMap<>();
    /**
     * One tracker is shared by every handler created here and is disposed together with the
     * repository.
     */
    private final ConflictDialogController statusTracker = new ConflictDialogController(
            this);

    public FeedRepository() {
        instance = this;
    }

    /**
     * Callers get a snapshot they can iterate and call into without holding the lock, while other
     * threads change the map.
     */
    private synchronized Map<String, OfflineFeedHandler> copyFeedStates() {
        return new HashMap<>(feedStates);
    }

    public static FeedRepository getInstance() {
        return instance;
    }

    @Override
    public void onFeedsAdded(List<Feed> feeds) {
        synchronized (this) {
            for (Feed feed : feeds) {
                // A handler is added only for a feed that is subscribed on the server, has M0()
                // false and has no handler yet, so a repeated add keeps the existing handler and
                // its state.
                if (feed.isSubscribedOnServer() && !feed.M0()
                        && !feedStates.containsKey(feed.getUid()))
                    feedStates.put(feed.getUid(),
                            new OfflineFeedHandler(feed, statusTracker));
            }
        }
    }

    @Override
    public void onFeedAdded(FeedIndex feedIndex) {
        // For each feed UID in the index, the matching handler drops the listed requests; UIDs
        // with no handler are skipped.
        Map<String, OfflineFeedHandler> feedStates = copyFeedStates();
        for (Map.Entry<String, RequestSet> entry : feedIndex
                .entrySet()) {
            OfflineFeedHandler state = feedStates.get(entry.getKey());
            if (state != null) {
                state.removeRequests(entry.getValue().toList());
            }
        }
    }

    public synchronized OfflineFeedHandler getFeedState(String feedUid) {
        return feedStates.get(feedUid);
    }

    @Override
    public void onFeedChanges(Feed feed, GetFeedChangesRequest request,
            List<FeedChange> changes,
            List<ChangeData> changeData) {
        // Changes for a feed with no handler are ignored.
        OfflineFeedHandler feedState = getFeedState(feed.getUid());
        if (feedState != null) {
            feedState.syncFeedChanges(changes);
        }
    }

    public void registerListeners() {
        // Handlers are created before the listeners are attached, so events that follow
        // subscription find a handler for each known feed.
        reloadFeeds(FeedRepository2.getInstance().getFeeds());
        FeedRepository2.getInstance().addListener(this);
        OfflinePublisher.getInstance().addListener(this);
        // The sync manager is registered twice, once under its own listener type and once cast to
        // PublishQueue; the cast throws ClassCastException if it is not a PublishQueue.
        DataSyncUtils.getSyncManager().addListener(
                this);
        ((PublishQueue) DataSyncUtils.getSyncManager())
                .addListener(this);
    }

    @Override
    public void onFeedsRemoved(List<Feed> feeds) {
        // Handlers are removed under the lock and disposed after the lock is released, so their
        // dispose work does not block this object's synchronized methods.
        List<OfflineFeedHandler> removed = new ArrayList<>();
        synchronized (this) {
            for (Feed f : feeds) {
                final OfflineFeedHandler feedState = feedStates.remove(
                        f.getUid());
                if (feedState != null) {
                    removed.add(feedState);
                }
            }
        }
        for (OfflineFeedHandler handler : removed)
            handler.dispose();
    }

    @Override
    public void dispose() {
        OfflinePublisher.getInstance().removeListener(this);
        FeedRepository2.getInstance().removeListener(this);
        DataSyncUtils.getSyncManager().removeListener(
                this);
        ((PublishQueue) DataSyncUtils.getSyncManager())
                .removeListener(
                        this);
        statusTracker.dispose();
    }

    @Override
    public void reloadFeeds(List<Feed> zeroFeeds) {
        // The feed list always comes from FeedRepository2.getInstance(), whatever list is passed
        // in.
        List<Feed> feeds = FeedRepository2.getInstance().getFeeds();
        Map<String, OfflineFeedHandler> pendingStates = new HashMap<>();
        // A new handler is built for every current feed outside the lock. putAll then replaces any
        // handler already stored under the same UID and leaves entries for feeds not in the list
        // in place.
        for (Feed feed : feeds) {
            pendingStates.put(feed.getUid(),
                    new OfflineFeedHandler(feed, this.statusTracker));
        }
        synchronized (this) {
            feedStates.putAll(pendingStates);
        }
    }

    @Override
    public void onFeedRequest(Feed feed, Request request, RequestManager.a state,
            Bundle bundle) {
        // A request that fromRequest cannot turn into an ApiRequest (null) is ignored; otherwise
        // all of its offline requests go to the publisher's store.
        ApiRequest apiRequest = ApiRequest.fromRequest(request);
        if (apiRequest == null)
            return;
        List<ContentRequest> offlineRequests = apiRequest.getOfflineRequests();
        OfflinePublisher.getInstance().storeAll(offlineRequests);
    }

    @Override
    public void onItemChanged(ApiRequest request, ApiResponse response) {
        // Only a failed PutOfflinePackageRequest gets past this check; the feed's handler then
        // clears the request UIDs that the package carried.
        if (!(request instanceof PutOfflinePackageRequest) ||
                response.isSuccess()) {
            return;
        }

        PutOfflinePackageRequest packageRequest = (PutOfflinePackageRequest) request;
        OfflineFeedHandler handler = getFeedState(request.getFeedUID());
        if (handler != null) {
            handler.clearPendingUids(packageRequest.getRequestUIDs());
        }
    }

    @Override
    public void onRequestComplete(Request request, String feedUid,
            String requestUid) {
    }

    @Override
    public void onFeedRemoved(FeedIndex feedIndex) {
        // Uses a copy of the map like onFeedAdded, but here each feed's listed requests are given
        // to its handler through addRequests.
        Map<String, OfflineFeedHandler> feedStates = copyFeedStates();
        for (Map.Entry<String, RequestSet> entry : feedIndex
                .entrySet()) {
            OfflineFeedHandler state = feedStates.get(entry.getKey());
            if (state != null) {
                state.addRequests(entry.getValue().toList());
            }
        }
    }

    @Override
    public void onOfflinePackagePublished(Feed feed, PutOfflinePackageRequest request,
            PutOfflinePackageResponse response) {
        String packagePath = request.getPackagePath();
        // The package file is deleted before the response is examined, whatever the status code.
        if (FileSystemUtils.isFile(packagePath)) {
            FileSystemUtils.delete(packagePath);
        }

        int httpStatus = response.getStatus();
        Log.d(TAG, feed
                + " offline package finished posting with response code = "
                + httpStatus);
        List<FeedChange> changes = response.getChanges();
        // The server's changes go to the feed's handler together with the original request; with
        // no handler, nothing more happens.
        OfflineFeedHandler state = getFeedState(feed.getUid());
        if (state != null) {
            state.onPublishResponse(request, changes);
        }
    }
}
