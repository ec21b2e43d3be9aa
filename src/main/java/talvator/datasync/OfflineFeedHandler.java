package talvator.datasync;

import atak.core.akb;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.net.http.put.PutOfflinePackageRequest;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles offline content publishing and synchronization for a specific feed
 */
public class OfflineFeedHandler implements PackageBuilder.PackageBuilderCallback, akb {

    private static final String TAG = "OfflineFeedHandler";

    /**
     * Feed associated with this handler
     */
    private final Feed feed;

    /**
     * Dialog controller
     */
    private final ConflictDialogController listener;

    /**
     * Set of pending request UIDs
     */
    private final Set<String> pendingUids;

    /**
     * Offline publishing request store
     */
    private final OfflinePublisher requestStore;

    /**
     * Constructor package protected
     * @param feed Offline feed
     * @param listener Dialog controller
     */
    OfflineFeedHandler(Feed feed, ConflictDialogController listener) {
        // The constructor replays any stored offline requests for this feed, so the feed shows
        // unsent edits as soon as the handler exists.
        this.feed = feed;
        this.listener = listener;
        pendingUids = new HashSet<>();
        requestStore = OfflinePublisher.getInstance();

        // Add the offline items to the feed
        List<ContentRequest> requests = requestStore.getRequestsForFeed(feed.getUid());
        if (!requests.isEmpty())
            addRequests(requests);
    }

    /**
     * Builds the change list handed to the feed's change history. Entries with no change are
     * dropped, and so are log changes, so a log edit never enters that list. An empty input gives
     * an empty list.
     */
    private List<FeedChange> toFeedChanges(List<ContentRequest> items) {
        List<FeedChange> changes = new ArrayList<>();
        for (ContentRequest item : items) {
            FeedChange feedItem = item.change;
            // Skip missing changes and log changes
            if (feedItem == null || (feedItem instanceof FeedLogChange))
                continue;
            changes.add(feedItem);
        }
        return changes;
    }

    /**
     * Apply the changes listed in offline requests to the actual feed contents
     * @param requests List of pending offline requests
     */
    private void applyChanges(List<ContentRequest> requests) {
        // Every request here must carry a change, because it is read without a null check.
        // Requests are applied in list order, so a later request for the same content UID
        // overrides an earlier one.
        for (ContentRequest request : requests) {
            FeedChange change = request.change;
            FeedChange.ChangeType op = change.getChangeType();
            if (op == FeedChange.ChangeType.ADD_CONTENT) {
                // The concrete change type decides which kind of feed item is created or updated
                // for the content UID.
                if (change instanceof AddContentChange) {
                    // An existing item with the same content UID is updated in place rather than
                    // duplicated.
                    com.galdetix.android.missionapi.model.json.MapItemContent feedItem =
                            (com.galdetix.android.missionapi.model.json.MapItemContent)feed.getContent(
                            request.uid);
                    AddContentChange add = (AddContentChange)change;
                    if (feedItem == null) {
                        // Create a new feed change item
                        feedItem = Feed.findContent(add);
                        feed.d(feedItem);
                    } else {
                        feedItem.Y(add);
                    }
                } else if (change instanceof ContentFeedChange) {
                    File file = new File(request.data);
                    com.galdetix.android.missionapi.model.json.FileContent feedItem =
                            (com.galdetix.android.missionapi.model.json.FileContent)feed.getContent(
                            request.uid);
                    ContentFeedChange content = (ContentFeedChange)change;
                    if (feedItem == null) {
                        // Create a new feed content entry
                        feedItem = Feed.o(
                                (ContentFeedChange)change);
                        feed.d(feedItem);
                    } else {
                        feedItem.o0(content);
                    }
                    // The local file is attached whether the entry is new or already existed, so
                    // the item always points at the request's file path.
                    feedItem.setLocalFile(file);
                } else if (change instanceof ExternalDataFeedChange) {
                    ExternalDataItem feedItem =
                            (ExternalDataItem)feed.getContent(
                            request.uid);
                    ExternalDataFeedChange external = (ExternalDataFeedChange)change;
                    if (feedItem == null) {
                        // Create new external feed change
                        ExternalDataItem newItem = Feed.buildChangeData(external);
                        feed.d(newItem);
                    } else {
                        feedItem.w(external);
                    }
                } else if (change instanceof FeedLogChange) {
                    FeedLogChange log = (FeedLogChange)change;
                    ContentData entry = log.logEntry;
                    String opLogUID = entry.getUid();
                    // Replace any previous entry with the same UID
                    feed.I0(opLogUID);
                    feed.d(entry);
                }
            } else if (op == FeedChange.ChangeType.REMOVE_CONTENT) {
                feed.I0(request.uid);
            }
        }

        // Runs once after all requests are applied, not once per request.
        feed.notifyUpdate();
    }

    /**
     * Synchronized because pendingUids is also changed by the publish callback and the response
     * handler. The caller's list is edited in place.
     */
    private synchronized void removePendingRequests(List<ContentRequest> requests) {
        for (int i = 0; i < requests.size(); i++) {
            ContentRequest request = requests.get(i);
            if (this.pendingUids.contains(request.uid)) {
                Log.d(TAG, "Ignoring publish request - still in progress: "
                        + request);
                // Steps the index back after removing, so the element that shifts into slot i is
                // still checked.
                requests.remove(i--);
            }
        }
    }

    /**
     * Filter out offline requests that have since been deleted
     * @param requests Pending requests
     */
    private void removeDeletedRequests(List<ContentRequest> requests) {
        // Entries whose change is null are skipped. A change UID is removed when the history no
        // longer has it or when it only records a removal.
        for (ContentRequest request : requests) {
            FeedChange change = request.change;
            if (change == null)
                continue;
            // See if feed change still exists and is flagged for removal
            String changeUID = change.getContentUid();
            FeedChange existing = feed.changeLog.m(
                    changeUID);
            if (existing == null || existing.getChangeType() == FeedChange.ChangeType.REMOVE_CONTENT)
                feed.I0(changeUID);
        }

        feed.notifyUpdate();
    }

    /**
     * Callback when an offline package is ready to be sent to the server
     * @param requests List of requests to include in package
     * @param packageFile Package file
     */
    @Override
    public void onPackageReady(List<ContentRequest> requests, File packageFile) {
        // Compares the size before and after filtering to detect whether any request was already
        // in flight when the package was built.
        int preCount = requests.size();
        removePendingRequests(requests);

        // One or more of the requests is part of a pending package
        // Regardless of how many are left, delete and regenerate the file
        if (requests.size() < preCount) {
            Log.d(TAG, packageFile + " contains requests that are already pending. Rebuilding...");
            FileSystemUtils.delete(packageFile);
            publishRequests(requests);
            return;
        }

        // The permission check comes after the rebuild check, so a rebuild never shows the
        // permission toast twice.
        if (!feed.hasPermission(2)) {
            DataSyncUtils.showToastResource(R.string.edit_content_no_permission);
            return;
        }

        PutOfflinePackageRequest req = new PutOfflinePackageRequest(
                feed, packageFile, requests);
        PublishQueue queue = (PublishQueue) DataSyncUtils.getSyncManager();
        // UIDs are marked pending only after the queue accepts the request. If the queue rejects
        // it, the requests stay unmarked and can be published again later.
        if (queue.enqueue(req)) {
            // Track the request UIDs until the response arrives
            synchronized (this) {
                for (ContentRequest request : requests)
                    this.pendingUids.add(request.uid);
            }
        } else {
            Log.e(TAG, "Failed to publish request package: " + packageFile);
            // The package file is deleted on failure, but the requests stay in the store.
            FileSystemUtils.delete(packageFile);
        }
    }

    /**
     * Add multiple offline requests that aren't represented in the feed yet
     * @param requests List of requests to add
     */
    void addRequests(List<ContentRequest> requests) {
        // The changes are registered in the feed's history before applyChanges edits the feed
        // contents.
        feed.changeLog.a(toFeedChanges(requests), false, false);

        // Apply the requests changes to the feed
        applyChanges(requests);

        for (ContentRequest request : requests)
            Log.d(TAG, "Adding request: " + request);
    }

    @Override
    public void dispose() {
    }

    /**
     * Get the offline feed
     * @return Feed
     */
    public Feed getFeed() {
        return this.feed;
    }

    /**
     * Check if a request is part of a pending offline published package
     * @param request Offline publishing request
     * @return True if pending
     */
    public synchronized boolean isPending(ContentRequest request) {
        return pendingUids.contains(request.uid);
    }

    /**
     * Callback from offline package PUT request response handler
     * @param response Offline package request
     */
    void onPublishResponse(PutOfflinePackageRequest response,
                           List<FeedChange> changes) {

        // Stop tracking the published request UIDs
        Set<String> requestUids = response.getRequestUIDs();
        synchronized (this) {
            pendingUids.removeAll(requestUids);
        }

        // Retrieve the original list of requests
        List<ContentRequest> requests = this.requestStore
                .selectRequests(ContentRequest.makeKeys(feed.getUid(), requestUids));

        // Conflicts are matched against the stored requests before those requests are deleted from
        // the store.
        FeedChangeMap conflicts = FeedChangeMap.matchChanges(changes,
                requests, false);

        // No longer need handled offline changes
        this.requestStore.removeAll(requests);

        // There's some conflicts that needs to be resolved
        if (!conflicts.isEmpty()) {
            // Add to dialog
            this.listener.addConflicts(conflicts);

            // Show the dialog on the UI thread
            DataSyncUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Display the resulting dialog
                    OfflineFeedHandler.this.listener.showDialog();
                }
            });
        }

    }

    /**
     * Clear pending request UIDs
     * @param requests List of requests or null to clear all
     */
    void clearPendingUids(Set<String> requests) {
        synchronized (this) {
            // Null clears every pending UID. A set removes only the UIDs it contains.
            if (requests == null)
                pendingUids.clear();
            else
                pendingUids.removeAll(requests);
        }
    }

    /**
     * Publish an entire set of requests from the offline request database
     * @param requests The requests to be published
     */
    public void publishRequests(List<ContentRequest> requests) {
        // Filter out the ones we're already in the process of publishing
        removePendingRequests(requests);
        // The build finishes in onPackageBuilt, which may call back into publishRequests if some
        // requests became pending in the meantime.
        PackageBuilder builder = new PackageBuilder(feed, requests, this);
        builder.start();
    }

    /**
     * Remove multiple offline requests and all references to it in the feed
     * @param requests List of requests to remove
     */
    void removeRequests(List<ContentRequest> requests) {
        // The requests' changes are removed from the feed's history, and the feed is then
        // refreshed.
        feed.changeLog.u(
                toFeedChanges(requests), true);
        feed.refresh();

        for (ContentRequest request : requests)
            Log.d(TAG, "Removing request: " + request);
    }

    /**
     * Update a pending set of requests to a new publish queue with the
     * updated timestamp
     * @param requests List of requests to be updated
     */
    public void updateRequests(List<ContentRequest> requests) {
        // Returns early on a null or empty list.
        if (FileSystemUtils.isEmpty(requests))
            return;

        // Remove them
        removeRequests(requests);

        // And add them back in with the updated data and timestamp
        long timestamp = new CoordinatedTime().getMilliseconds();
        for (ContentRequest request : requests) {
            ChangeData fi =
                    (ChangeData)request.change;
            fi.setTimestamp(timestamp);
        }
        addRequests(requests);
        publishRequests(requests);
    }

    /**
     * Called to apply + sync a set of changes when a feed request is fetched
     * @param changes List of feed changes
     */
    void syncFeedChanges(final List<FeedChange> changes) {
        // See if we're conflicting with anything first
        List<ContentRequest> requests = this.requestStore.getRequestsForFeed(
                feed.getUid());
        // With no stored requests for this feed, there is nothing to sync or to conflict with.
        if (FileSystemUtils.isEmpty(requests))
            return;

        // Here the last argument is true, while onPublishResponse passes false. The requests list
        // is checked again afterwards because this call may take the conflicting requests out of
        // it.
        FeedChangeMap conflicts = FeedChangeMap.matchChanges(changes,
                requests, true);

        // Re-publish the remaining requests
        if (!requests.isEmpty())
            publishRequests(requests);

        // There's some conflicts that needs to be resolved
        if (!conflicts.isEmpty()) {
            // Add to dialog
            listener.addConflicts(conflicts);

            DataSyncUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Display the resulting dialog
                    listener.showDialog();
                }
            });
        }
    }

}
