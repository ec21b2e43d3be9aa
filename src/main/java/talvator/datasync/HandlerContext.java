/*
 * Turns feed operations into server requests: most methods build a Get, Put or Delete request for
 * a feed, hand it to the inherited enqueue and return whether it was queued. File uploads,
 * downloads and removals go through the FileRestManager built in the constructor with this
 * instance. Change handling runs processChanges, which collects the distinct contents named by the
 * changes, then downloadItems, which batches map items into one CoT request and starts one
 * download per file. CoT history and client list requests are built with createRequest instead;
 * the client list one runs on the calling thread. getInstance casts the shared PublishQueue, so
 * that instance must have been created as a HandlerContext.
 */
package talvator.datasync;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.galdetix.android.datasync.net.request.ClientListRequest;
import com.galdetix.android.filesystem.ResourceFile;
import com.galdetix.android.http.rest.operation.GetCotHistoryOperation;
import com.galdetix.android.http.rest.request.GetCotHistoryRequest;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.model.json.FileContent;
import com.galdetix.android.missionapi.model.json.MapItemContent;
import com.galdetix.android.missionapi.net.http.delete.DeleteExternalDataRequest;
import com.galdetix.android.missionapi.net.http.delete.DeleteFeedItemsRequest;
import com.galdetix.android.missionapi.net.http.delete.DeleteFeedLogsRequest;
import com.galdetix.android.missionapi.net.http.delete.DeleteFeedRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedChangesRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedCotRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedLogsRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedSubsRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedsListRequest;
import com.galdetix.android.missionapi.net.http.get.GetServerGroupsRequest;
import com.galdetix.android.missionapi.net.http.put.PutExternalDataRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedKeywordsRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedLogsRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedSubscriptionRequest;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The plug-in's feed operations on the mission servers: queries, subscriptions, downloads and
 * content changes, each sent as a request through the publish queue
 */
public class HandlerContext extends PublishQueue {

    private static final String TAG = "HandlerContext";

    /**
     * Built with this instance; every file publish, download, restore and removal below is
     * delegated to it.
     */
    private final FileRestManager files;

    public HandlerContext(MapView mapView, Context context) {
        super(context);
        this.files = new FileRestManager(mapView, this);
    }

    public static HandlerContext getInstance() {
        // The cast throws ClassCastException when the shared queue was created as another
        // PublishQueue subclass.
        return (HandlerContext) PublishQueue.getInstance();
    }

    /* Queries */

    /**
     * Ask for a feed and, with a deep query, its contents and changes since a time
     *
     * @param since Time of the last sync (-1 for everything)
     */
    public boolean requestFeed(Feed feed, long since, boolean deep) {
        // Unlike queryServer, this passes the caller's since time and always true in the last
        // argument, the slot queryServer fills from processChanges.
        return enqueue(new GetFeedRequest(feed, deep, since, true));
    }

    public boolean queryServer(Feed feed, boolean deep, boolean processChanges) {
        // A since of -1 asks for everything.
        return enqueue(new GetFeedRequest(feed, deep, -1, processChanges));
    }

    /**
     * A feed changed on its server (notification of the given type); its contents and changes
     * are asked for only while this device is subscribed on the server
     */
    public void refreshFeed(Feed feed, String type) {
        Log.d(TAG, "Refreshing " + feed + " on " + type);
        // The type only goes to the log; whether the query is deep depends only on the server-side
        // subscription flag.
        queryServer(feed, feed.isSubscribedOnServer(), true);
    }

    public void deepQueryFeed(Feed feed, long since) {
        // A null uid list asks for all map items, as in requestCot with all set; the logs request
        // follows, and neither result is checked.
        enqueue(new GetFeedCotRequest(feed, null));
        queryLogs(feed, since);
    }

    public void fetchDeepChanges(Feed feed, long since, boolean processChanges) {
        enqueue(new GetFeedChangesRequest(feed, since, processChanges));
    }

    public boolean queryLogs(Feed feed, long since) {
        return enqueue(new GetFeedLogsRequest(feed, since));
    }

    /**
     * Ask for the feed's map items
     *
     * @param all All items, or only those not on the map yet
     */
    public boolean requestCot(Feed feed, boolean all, boolean force) {
        // The list stays null when all is set, which asks for every item. Otherwise it holds the
        // uids of contents with no local map item, or every uid when forced. Example: three items,
        // two already on the map, force off: only the third uid is asked for; with all three on
        // the map nothing is queued and false is returned.
        List<String> uids = null;
        if (!all) {
            uids = new ArrayList<>();
            for (MapItemContent c : feed.u())
                if (force || ClientNames.lookupMapItem(c.getUid()) == null)
                    uids.add(c.getUid());
            if (uids.isEmpty())
                return false;
        }
        return enqueue(new GetFeedCotRequest(feed, uids));
    }

    public void requestFeedCot(Feed feed, String uid) {
        enqueue(new GetFeedCotRequest(feed, Collections.singletonList(uid)));
    }

    /**
     * Ask the server for the versions of a map item in a feed
     */
    public boolean requestCotHistory(Feed feed, String uid) {
        // Start and end 0 ask for the whole history.
        return requestCotHistory(feed, uid, 0, 0);
    }

    /**
     * Ask the server for the versions of a map item in a feed from start to end (milliseconds;
     * end 0 for all)
     */
    public boolean requestCotHistory(Feed feed, String uid, long start, long end) {
        try {
            // Built with createRequest and keyed by the feed uid, then run by executeRequest
            // instead of enqueue. The request JSON is stored as a string under PARAM_REQUEST, and
            // a failure to build it is logged and reported as false.
            Request r = createRequest(com.galdetix.android.http.rest.c.g,
                    feed.getUid());
            r.put(GetCotHistoryOperation.PARAM_REQUEST, new GetCotHistoryRequest(
                    DataSyncUtils.getServerUrl(feed.getServerUrl()),
                    feed.getName(), uid, start, end).i().toString());
            return executeRequest(r);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to build history request", e);
            return false;
        }
    }

    public boolean supportsCotHistory(Feed feed) {
        // Depends only on feed.supports with V1_3_13.
        return feed.supports(AppVersion.V1_3_13);
    }

    /**
     * Apply the changes read from the server to the feed's contents
     *
     * @param download Download the changed contents when automatic download is on
     * @return The contents the changes are about
     */
    public List<ChangeData> processChanges(Feed feed, List<FeedChange> changes,
            boolean download) {
        // Keeps the first occurrence of each content, compared with equals, and skips changes
        // without content. Example: changes about A, B, A and one with null content give [A, B].
        List<ChangeData> updated = new ArrayList<>();
        for (FeedChange c : changes) {
            ChangeData content = c.getContent();
            if (content != null && !updated.contains(content))
                updated.add(content);
        }
        // A download needs both the caller's flag and the download preference; it passes all=false
        // and force=false, so downloaded contents and disconnected servers are skipped, and the
        // full list is returned either way.
        if (download && DataSyncPreferences.getDownloadPreference())
            downloadItems(feed, updated, false, false);
        return updated;
    }

    public List<ChangeData> downloadFeedChanges(Feed feed,
            List<FeedChange> changes, boolean continuous) {
        // processChanges is called with download off so the contents are downloaded only once,
        // here; continuous fills downloadItems' all parameter, and only the contents whose
        // download started are returned.
        return downloadItems(feed, processChanges(feed, changes, false),
                continuous, false);
    }

    /**
     * Download contents of a feed: map items as CoT, files from the file store
     *
     * @param all Also contents already downloaded
     * @param force Also when the feed's server is not connected
     * @return The contents whose download started
     */
    public List<ChangeData> downloadItems(Feed feed, List<ChangeData> items,
            boolean all, boolean force) {
        // Without force, a missing feed or disconnected server gives an empty list and nothing is
        // sent.
        List<ChangeData> started = new ArrayList<>();
        if (!force && !canDownload(feed))
            return started;
        List<String> cot = new ArrayList<>();
        // Map items are gathered for one CoT request and counted as started right away. Files
        // count only when their download reports InitiatedSuccess. Other content types are
        // skipped. Example: [downloaded map1, map2, file1] with all off sends one CoT request for
        // map2 and returns map2, plus file1 if its download began.
        for (ChangeData cd : items) {
            if (!all && cd.isDownloaded())
                continue;
            if (cd instanceof MapItemContent) {
                cot.add(cd.getUid());
                started.add(cd);
            } else if (cd instanceof FileContent && downloadFile(feed,
                    (FileContent) cd, true) == RestOpResult.InitiatedSuccess)
                started.add(cd);
        }
        if (!cot.isEmpty())
            enqueue(new GetFeedCotRequest(feed, cot));
        return started;
    }

    /**
     * Publish the changes made to a feed while offline
     *
     * @param since Only the changes made after this time
     */
    public void enqueueUpload(Feed feed, long since, boolean all) {
        // Without a stored state for the feed nothing is published.
        OfflineFeedHandler handler = FeedRepository.getInstance()
                .getFeedState(feed.getUid());
        if (handler == null)
            return;
        List<ContentRequest> requests = new ArrayList<>();
        for (ContentRequest r : OfflinePublisher.getInstance()
                .getRequestsForFeed(feed.getUid()))
            if (all || r.timestamp > since)
                requests.add(r);
        handler.publishRequests(requests);
    }

    /**
     * Download a file of a feed
     *
     * @param addToQueue Show the download in the transfer queue
     */
    public RestOpResult downloadFile(Feed feed, FileContent file,
            boolean addToQueue) {
        return files.downloadFile(feed, file, addToQueue);
    }

    /**
     * Download the feed's map items not on the map yet, and its missing files when asked
     *
     * @param files Also the files (automatic download on)
     */
    public List<ChangeData> downloadAll(Feed feed, boolean files) {
        // With files off only map items are kept, and downloadItems then skips those already
        // downloaded.
        List<ChangeData> items = new ArrayList<>();
        for (ChangeData c : feed.getContents())
            if (files || c instanceof MapItemContent)
                items.add(c);
        return downloadItems(feed, items, false, false);
    }

    public void requestDownload(Feed feed, ChangeData content) {
        // all=true fetches the content again even when already downloaded, but a disconnected
        // server still blocks it.
        downloadItems(feed, Collections.singletonList(content), true, false);
    }

    public boolean canDownload(Feed feed) {
        // A null feed counts as not downloadable.
        return feed != null && feed.isServerConnected();
    }

    /* Subscriptions */

    /**
     * Subscribe to (or leave) a feed on its server
     *
     * @param persist Keep the new subscription state locally
     * @return True if the request was sent
     */
    public boolean sendSubscription(Feed feed, boolean subscribe,
            boolean persist) {
        // Once it is left, the feed no longer counts as subscribed on its server
        if (!subscribe)
            feed.a1(false);
        // The flag is cleared before the request is queued, whether or not enqueue succeeds.
        return enqueue(new PutFeedSubscriptionRequest(feed, subscribe, persist,
                SubscriptionUtils.getPassword(feed), null));
    }

    public boolean requestSubscriptions(Feed feed, boolean force) {
        return enqueue(new GetFeedSubsRequest(feed));
    }

    public boolean requestSubscribers(Feed feed, boolean force,
            ItemChangeListener callback) {
        // Same subscription query as requestSubscriptions, but the answer is sent to the given
        // callback.
        return sendWithCallback(new GetFeedSubsRequest(feed), callback);
    }

    public boolean createFeed(Feed feed) {
        // A new feed is sent with its password; editFeed sends null in that place.
        return enqueue(new PutFeedRequest(feed,
                SubscriptionUtils.getPassword(feed)));
    }

    /**
     * Send the edited details (and hashtags) of a feed; the details (with its groups) go unless
     * only the hashtags changed
     */
    public boolean editFeed(Feed feed, boolean detailsChanged,
            boolean tagsChanged) {
        // The details request is skipped only when the hashtags alone changed; then sent starts
        // true. With neither flag set the details are still sent. &= does not short-circuit, so
        // the hashtags are queued even if the details failed, and the result is true only when
        // every queued request was accepted.
        boolean sent = !detailsChanged && tagsChanged
                || enqueue(new PutFeedRequest(feed, null));
        if (tagsChanged)
            sent &= enqueue(new PutFeedKeywordsRequest(feed, feed.T()));
        return sent;
    }

    /**
     * Delete a feed on its server
     *
     * @param keepLocal Keep the local copy
     */
    public void deleteMission(Feed feed, boolean keepLocal) {
        // The local copy is removed only after the delete request was queued and when keepLocal is
        // false.
        if (enqueue(new DeleteFeedRequest(feed)) && !keepLocal)
            LocalContentManager.removeMissionLocal(feed, true);
    }

    /* Servers */

    /**
     * Ask a server for its feeds
     */
    public void refreshFeeds(String server, boolean notify) {
        enqueue(new GetFeedsListRequest(server));
    }

    public boolean isRefreshing(String server) {
        // Busy means a download-type task tagged "getFeeds" is running for that server.
        return isBusy(server, TransferTask.TransferType.DOWNLOAD.toString(),
                "getFeeds");
    }

    /**
     * Ask a server for its clients in the given groups
     *
     * @param name Name of the server
     */
    public boolean requestClientList(String server, String name,
            ArrayList<String> groups) {
        try {
            // Any failure while building or running the request is logged and gives false; true
            // means the operation has already finished, not just been queued.
            Request r = createRequest(com.galdetix.android.http.rest.c.d, server);
            r.put(ClientListOperation.PARAM_REQUEST,
                    new ClientListRequest(server, groups).toJSON().toString());
            Log.d(TAG, "Requesting clients of " + name);
            // Run here: the caller loads its list off the main thread and takes the clients its
            // callback got once this returns
            a(r, new ClientListOperation().execute(DataSyncUtils.pluginContext, r));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to get the clients of " + name, e);
            return false;
        }
    }

    public boolean requestServerGroups(com.galdetix.comms.p server) {
        return enqueue(new GetServerGroupsRequest(server.a()));
    }

    /**
     * @return Size in bytes from which a file transfer asks the user first
     */
    public long getLargeFileThreshold() {
        // The preference is read in megabytes and converted with long arithmetic so large values
        // cannot overflow int. Example: 50 gives 52,428,800 bytes.
        return DataSyncPreferences.<Integer> get(
                DataSyncPreferences.LARGE_FILE_PROMPT) * 1024L * 1024L;
    }

    /* Contents */

    /**
     * Remove a content from its feed on the server
     */
    public void removeContent(Feed feed, ChangeData content) {
        // The first matching type wins: files by hash, map items by uid, logs, then external data;
        // any other content is ignored.
        if (content instanceof FileContent)
            removeFiles(feed, Collections.singletonList(content.getHash()));
        else if (content instanceof MapItemContent)
            removeItems(feed, Collections.singletonList(content.getUid()));
        else if (content instanceof ContentData)
            deleteLogs(feed, Collections.singletonList((ContentData) content));
        else if (content instanceof ExternalDataItem)
            deleteExternalData(feed, (ExternalDataItem) content);
    }

    public void removeItems(Feed feed, List<String> uids) {
        // An empty list sends nothing.
        if (!uids.isEmpty())
            enqueue(new DeleteFeedItemsRequest(feed, uids));
    }

    public void removeFiles(Feed feed, List<String> hashes) {
        files.removeFiles(feed, hashes, true);
    }

    public void deleteFiles(Feed feed, List<FileContent> items) {
        List<String> hashes = new ArrayList<>();
        for (FileContent f : items)
            hashes.add(f.getHash());
        removeFiles(feed, hashes);
    }

    public void deleteLogs(Feed feed, List<ContentData> logs) {
        List<String> uids = new ArrayList<>();
        for (ContentData l : logs)
            uids.add(l.getUid());
        // Unlike removeItems, an empty list still queues a request.
        enqueue(new DeleteFeedLogsRequest(feed, uids));
    }

    public void deleteExternalData(Feed feed, ExternalDataItem item) {
        enqueue(new DeleteExternalDataRequest(feed,
                Collections.singletonList(item.getUid())));
    }

    /**
     * Add a file that was removed from the feed back to it
     */
    public void restoreContent(Feed feed, FileContent file) {
        files.addContent(feed, file);
    }

    /**
     * Send new or edited logs, after the files they refer to
     */
    public void saveContent(Feed feed, List<ContentData> logs,
            List<ResourceRef> attachments) {
        // A null attachment list is allowed; the files are handed to the file manager before the
        // logs request is queued.
        if (attachments != null)
            for (ResourceRef ref : attachments)
                files.publishMissionFile(feed, ref);
        enqueue(new PutFeedLogsRequest(feed, logs));
    }

    public void publishExternalData(Feed feed, JsonDataProvider data) {
        enqueue(new PutExternalDataRequest(feed, data));
    }

    /**
     * Publish a file again under its type (content type changed)
     */
    public void updateResource(Feed feed, ResourceRef resource) {
        files.publishMissionFile(feed, resource);
    }

    /**
     * Publish a new version of a file in place of the one in the feed
     */
    public void replaceFile(Feed feed, String path, String hash,
            FileContent old, ResourceFile resource) {
        // A new hash equal to the old file's returns without publishing; a null old file always
        // publishes.
        if (old != null && FileSystemUtils.isEquals(old.getHash(), hash))
            return;
        files.publishResolved(feed, path, hash, old, resource);
    }

    /**
     * Publish a file to the feed
     *
     * @param resource File with its content and MIME type, or null to find them out
     */
    public void sendFile(Feed feed, String path, ResourceFile resource) {
        // Without a resource the path is wrapped in a File and published through publishFiles,
        // whose result is dropped here.
        if (resource != null)
            files.publishResources(feed, Collections.singletonList(resource));
        else
            publishFiles(feed, Collections.singletonList(new File(path)));
    }

    public Map<File, SyncResult> publishFiles(Feed feed, List<File> list) {
        return files.publishFiles(feed, list);
    }

    /**
     * Publish a chat message sent to a feed's conversation, with the items it links to
     */
    public void handleChat(Feed feed, Bundle data) {
        // The task is started and this returns at once without waiting for the chat to be
        // published.
        new PublishGeoChatTask(DataSyncUtils.getSyncConfig(), this, feed, data)
                .start();
    }
}
