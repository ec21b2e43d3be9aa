/*
 * Turns finished data-sync requests into local state changes, user messages and listener
 * callbacks. handleResult routes two request types from a raw Request and Bundle, CoT history and
 * client list, to private handlers. Those handlers rebuild the request from JSON and send an error
 * when parsing or validation fails. The package-level onGet* methods instead receive a typed
 * request and response. Handlers that concern a feed update it in FeedRepository2 or on the
 * request's feed and post a message through MessageSender. Most then walk manager.getListeners()
 * and call only the listeners that implement the matching callback interface.
 */
package talvator.datasync;

import android.os.Bundle;

import com.galdetix.android.datasync.net.request.ClientListRequest;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.http.rest.operation.GetCotHistoryOperation;
import com.galdetix.android.http.rest.request.GetCotHistoryRequest;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.model.json.FileContent;
import com.galdetix.android.missionapi.net.http.get.GetFeedAttachmentRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedChangesRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedCotRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedFileRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedInvitesRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedLogsRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedRoleRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedSubsRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedsListRequest;
import com.galdetix.android.missionapi.net.http.get.GetServerGroupsRequest;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.foxykeep.datadroid.requestmanager.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSyncResultHandler extends DataSyncRestResultHandler {

    private static final String TAG = "GetResultHandler";

    public DataSyncResultHandler(HandlerContext hc) {
        super(hc);
    }

    /**
     * Rebuilds the ClientListRequest from the JSON string stored under
     * ClientListOperation.PARAM_REQUEST. A JSONException only logs and leaves the request null.
     * The check below therefore treats a parse failure and a failed h() check the same way: it
     * sends an error with a null uid and returns before any listener is called.
     */
    private void onGetClientList(Request request, Bundle resultData) {
        Log.v(TAG, "onFinishedGetClientList");

        ClientListRequest clientListRequest = null;
        try {
            clientListRequest = ClientListRequest.fromJSON(new JSONObject(request
                    .r(ClientListOperation.PARAM_REQUEST)));
        } catch (JSONException e) {
            Log.e(TAG, "Failed to serialize JSON", e);
        }

        if (clientListRequest == null || !clientListRequest.h()) {
            Log.e(TAG, "Get Client List failed - Unable to parse request");
            MessageSender.sendError(null,
                    "Get Client List request invalid",
                    DataSyncUtils.getLocalizedString(R.string.mn_error_parse_request));
            return;
        }

        final ClientListRequest req = clientListRequest;

        // The client list is not parsed here. Each ClientListCallback gets the parcelable list
        // read from resultData under RESULT_CLIENT_LIST, which the Bundle returns as null if the
        // key is absent.
        for (Listener l : manager.getListeners()) {
            if (l instanceof ClientListCallback)
                ((ClientListCallback) l).onClientListReceived(req,
                        resultData.getParcelableArrayList(
                                ClientListOperation.RESULT_CLIENT_LIST));
        }
    }

    /**
     * Uses the same parse-then-validate pattern as onGetClientList. It also needs a valid feed
     * from PublishQueue.feedFromRequest; a missing or invalid feed sends an error keyed by the uid
     * from cotReq.g() and stops. Only when both checks pass do FeedRequestListener instances
     * receive the feed, the parsed request and the raw resultData bundle.
     */
    private void onGetCotHistory(Request request, Bundle resultData) {
        Log.v(TAG, "onFinishedGetCotHistory");

        // Parse the request JSON
        GetCotHistoryRequest cotReq = null;
        try {
            cotReq = GetCotHistoryRequest.a(
                    new JSONObject(request
                            .r(GetCotHistoryOperation.PARAM_REQUEST)));
        } catch (JSONException e) {
            Log.e(TAG, "Failed to serialize JSON", e);
        }

        // The parse-failure error uses a null uid, because no uid can be read from a request that
        // did not parse.
        if (cotReq == null || !cotReq.a()) {
            Log.e(TAG, "Mission Get CoT History Failed - Unable to parse request");
            MessageSender.sendError(null,
                    DataSyncUtils.getLocalizedString(R.string.mn_query_failed, ""),
                    DataSyncUtils.getLocalizedString(R.string.mn_error_parse_request));
            return;
        }

        String uid = cotReq.g();

        Feed feed = PublishQueue.feedFromRequest(request);
        if (feed == null || !feed.isValid()) {
            Log.e(TAG, "Mission Get CoT History Failed - Unable to find feed");
            MessageSender.sendError(uid,
                    DataSyncUtils.getLocalizedString(R.string.mn_query_failed, ""),
                    DataSyncUtils.getLocalizedString(AppResources.Strings.mn_error_find_mission,
                            cotReq.g()));
            return;
        }

        for (Listener l : manager.getListeners()) {
            if (l instanceof FeedRequestListener)
                ((FeedRequestListener) l).onGetCotHistory(feed, cotReq,
                        resultData);
        }
    }

    /**
     * Reports the number of changes to the user, records them on the feed, optionally hands them
     * to the manager, then notifies FeedChangesListener instances. An empty list picks the "none"
     * string; otherwise the count is formatted in, so 3 changes gives the complete message with 3.
     * changes.isEmpty() is called before the later FileSystemUtils.isEmpty check, so the response
     * must supply a non-null list.
     */
    void onGetFeedChanges(GetFeedChangesRequest req, GetFeedChangesResponse resp) {
        Feed feed = resp.getFeed();
        List<FeedChange> changes = resp.getChanges();

        String msgText;
        if (changes.isEmpty()) {
            msgText = DataSyncUtils
                    .getLocalizedString(R.string.mn_get_mission_changes_none);
        } else {
            msgText = DataSyncUtils
                    .getLocalizedString(
                            R.string.mn_get_mission_changes_complete_msg,
                            changes.size());
        }
        MessageSender.sendMessage(feed.getUid(),
                DataSyncUtils.getLocalizedString(R.string.mn_get_mission_changes_complete,
                        feed.name),
                msgText);

        feed.i1();

        // Add pending changes to feed
        feed.c(changes, req.getLastSyncTime() > feed.D());

        // Runs after feed.c has received the changes and before any are processed. The boolean
        // passed to feed.c is true only when the request's last sync time is strictly later than
        // feed.D().
        feed.notifyUpdate();

        // Stays null, not empty, when there are no changes or processing is off, and
        // FeedChangesListener implementations receive that null as updates.
        List<ChangeData> updates = null;
        if (!FileSystemUtils.isEmpty(changes)) {
            Log.d(TAG,
                    changes.size() + " updates available for: " + feed.name);

            // When processing is requested, the changes go to manager.processChanges with its
            // third argument true. The returned ChangeData list becomes the updates handed to
            // listeners.
            if (req.getProcessChanges())
                updates = manager.processChanges(feed, changes,
                        true);
            else {
                Log.d(TAG, "Not processing changes");
            }
        } else {
            Log.i(TAG, "No Mission Changes found for: "
                    + feed);
        }

        for (Listener l : manager.getListeners()) {
            if (l instanceof FeedChangesListener)
                ((FeedChangesListener) l).onFeedChanges(feed, req, changes,
                        updates);
        }
    }

    /**
     * Merges a fetched feed into the repository, then aligns its subscription state. An invalid
     * incoming feed sends a download error and stops before the repository is touched. If a feed
     * with the request's uid is already cached, it absorbs the incoming data through e1 and
     * remains the instance used below. Otherwise the incoming feed is added and used. Deep queries
     * then ask for content and changes since the request's last sync time. Subscribed feeds flush
     * the publish queue before MissionChangeListener instances get onFeedFetched.
     */
    void onGetFeed(GetFeedRequest req, FeedFetchResult resp) {

        Feed incomingFeed = resp.getFeed();
        if (!incomingFeed.isValid()) {
            MessageSender.sendError(req.getFeedUID(),
                    R.string.mn_download_failed,
                    R.string.mn_error_parse_response);
            return;
        }

        String uid = req.getFeedUID();

        Log.d(TAG, "Received Feed: " + req);

        // The lookup uses the uid from the request, not the incoming feed's own uid.
        Feed feed = FeedRepository2.getInstance().getFeed(uid);
        
        if(feed != null) {
            //Merge incoming feed data into cached feed data
            feed.e1(incomingFeed, true);
        } else {
            //If we do not see this feed yet, add it
            FeedRepository2.getInstance().addFeed(incomingFeed);
            feed = incomingFeed;
        }

        // Tested on the feed after merging or adding, so the outcome depends on the state e1
        // leaves on a cached feed.
        if (feed.isSubscribed()) {
            feed.notifyUpdate();
            feed.g();
        }

        // Check if subscribed
        boolean subscribed = SubscriptionUtils.isSubscribed(feed);
        // There are two subscription paths. If feed.h is set and SubscriptionUtils finds no
        // subscription, one is created with feed.l, and feed.l is first set to SUBSCRIBER on the
        // feed itself when it is null. If feed.h is null but a local subscription exists that
        // isSubscribedOnServer does not confirm, a GetFeedRoleRequest is queued instead.
        if (feed.h != null) {
            // We have received an auth token, create an API subscription if
            // missing
            if (!subscribed) {
                if (feed.l == null) {
                    // set to a default subscription role
                    feed.l = MissionRole.SUBSCRIBER;
                }

                SubscriptionUtils.createSubscription(feed, feed.l, feed.h);
            }
        } else {
            // No auth token, so check if there is a role to query for
            // local subscriptions
            if (subscribed && !feed.isSubscribedOnServer()) {
                // The cast requires manager to be a PublishQueue. Any other manager type would
                // throw ClassCastException here and at the flush further down.
                PublishQueue queue = (PublishQueue) manager;
                GetFeedRoleRequest roleRequest = new GetFeedRoleRequest(feed);
                queue.enqueue(roleRequest);
            }
        }

        // Both follow-ups use the same last sync time. fetchDeepChanges also passes on whether the
        // fetched changes should be processed.
        if (req.isDeepQuery()) {
            Log.d(TAG, "Deep mission query: " + feed.getName());
            manager.deepQueryFeed(feed,
                    req.getLastSyncTime());
            manager.fetchDeepChanges(feed,
                    req.getLastSyncTime(),
                    req.getProcessChanges());
        }

        if (feed.isSubscribed()) {
            ((PublishQueue) manager).flush();
        }

        for (Listener l : manager.getListeners()) {
            if (l instanceof MissionChangeListener)
                ((MissionChangeListener) l).onFeedFetched(feed, req);
        }
    }

    /**
     * Listeners see the CoT events before they are handed to CotImporter, and the same list object
     * goes to both. CotImporter queues them under the request's server connect string rather than
     * under the feed.
     */
    void onGetFeedCot(GetFeedCotRequest req, GetFeedCotResponse resp) {
        Feed feed = req.getFeed();
        List<CotEvent> cots = resp.getCotEvents();
        for (Listener l : manager.getListeners()) {
            if (l instanceof FeedRequestListener)
                ((FeedRequestListener) l).onGetFeedCot(feed, req,
                        cots);
        }

        CotImporter
                .getInstance()
                .queueEvents(
                        req.getServerConnectString(),
                        cots);
    }

    /**
     * Reconciles the server's feed list with the repository for one server connection. Incoming
     * feeds whose uid is already cached are dropped from the list, so only new feeds reach
     * updateFeeds. Every incoming uid is also removed from the set of local subscriptions on this
     * server, so what remains is subscriptions the server no longer lists. Those leftovers get
     * Y0(true) and are then deleted locally or saved. Finally invites are requested, and
     * MissionChangeListener instances receive the pruned list.
     */
    void onGetFeedsList(GetFeedsListRequest req, GetFeedsResponse resp) {
        List<Feed> feeds = resp.getFeeds();

        String conn = req.getServerConnectString();

        // Check if we found any new or removed missions to notify the user
        String msgText = FileSystemUtils.isEmpty(feeds)
                ? DataSyncUtils.getLocalizedString(
                        R.string.mn_search_missions_none, req.getServerURL())
                : DataSyncUtils
                        .getLocalizedString(
                                R.string.mn_search_missions_complete_msg,
                                feeds.size(),
                                req.getServerURL());
        MessageSender
                .sendMessage(
                        conn,
                        DataSyncUtils
                                .getLocalizedString(R.string.mn_search_missions_complete),
                        msgText);

        List<Feed> localFeeds = FeedRepository2.getInstance()
                .getFeeds();
        // This snapshot of cached uids is taken before the incoming list is pruned or the
        // repository is updated. Every later membership test uses it rather than the live
        // repository.
        Set<String> cachedUIDS = new HashSet<>(localFeeds.size());
        for (Feed ca : localFeeds)
            cachedUIDS.add(ca.uid);

        // Set of currently subscribed missions for the current server
        List<Feed> subscribedLocalFeeds = FeedRepository2
                .getInstance().getSubscribedFeeds();
        Set<String> subscribedUIDS = new HashSet<>();
        for (Feed ca : subscribedLocalFeeds) {
            // Only subscriptions whose server url equals the request's connect string are
            // collected, so subscriptions on other servers are never removed by this pass.
            if (ca.getServerUrl().equals(
                    req.getServerConnectString()))
                subscribedUIDS.add(ca.uid);
        }

        // The list of Feeds received is mutated in this loop.
        for (int i = 0; i < feeds.size(); ++i) {
            Feed incomingFeed = feeds.get(i);
            // Runs for every incoming feed, cached or not, before the cache check.
            subscribedUIDS.remove(incomingFeed.uid);
            if (cachedUIDS.contains(incomingFeed.uid)) {
                //This was received from the server but we already have it in cache
                //Remove it from the list of incoming so we don't try and update the feed in cache
                feeds.remove(i);
                // Stepping i back after a removal keeps the next element from being skipped. For
                // example, with [A, B] and A cached, A is removed at i = 0, i drops to -1, and ++i
                // revisits index 0, which now holds B. The response's own list is modified in
                // place, so it must be a mutable list.
                --i;
            }
        }

        //Now update all incoming that were not previously in cache
        FeedRepository2.getInstance().updateFeeds(feeds, true);

        // Check for missions local subscriptions to remove
        List<Feed> modified = new ArrayList<>(subscribedUIDS.size());
        // For example, if the local subscriptions on this server are {X, Y} and the server lists
        // only X, then {Y} remains. Y is looked up, skipped if the repository has no feed, and
        // marked with Y0(true). It is then deleted through LocalContentManager if it was in the
        // cached snapshot, or otherwise collected for saveFeeds.
        for (String toRemove : subscribedUIDS) {
            Feed removedFeed = FeedRepository2
                    .getInstance().getFeed(toRemove);
            if (removedFeed == null)
                continue;
            removedFeed.Y0(true);
            if (cachedUIDS.contains(toRemove)) {
                LocalContentManager.deleteMission(removedFeed, false, false, false);
            } else {
                modified.add(removedFeed);
            }
        }
        FeedRepository2.getInstance().saveFeeds(modified);

        // Request the Feed invites for this server connection
        PublishQueue queue = (PublishQueue) DataSyncUtils.getSyncManager();
        // Invites are requested through DataSyncUtils.getSyncManager() rather than the manager
        // field, cast to PublishQueue, using the same connect string as the message above.
        queue.enqueue(new GetFeedInvitesRequest(conn));

        // Listeners receive the pruned list, which holds only feeds that were not cached before
        // this call.
        for (Listener l : manager.getListeners()) {
            if (l instanceof MissionChangeListener)
                ((MissionChangeListener) l).onFeedsListed(req, feeds);
        }
    }

    /**
     * Records a downloaded feed file on its FileContent item. If the file is an attachment of a
     * map item or log, it also tries to move the file into the owner's folder. A 206 status turns
     * the whole method into a no-op, including the listener calls. An existing item whose current
     * local file exists and differs from the new one has that content deleted first. A missing
     * item is created with Feed.o and added through feed.d.
     */
    void onGetFeedFile(GetFeedFileRequest req, GetFeedFileResponse resp) {
        // Skip partial content (206) responses
        if (resp.getStatus() != 206) {
            Feed feed = req.getFeed();
            ContentDetails contentDetails = req.getDetails();

            File savedFile = resp.getFile();

            // Find and update the file item, creating if necessary
            boolean assignOwner = false;
            FileContent mdi = (FileContent) feed
                    .getContent(contentDetails.getUid());
            // An item that is non-null but invalid skips this cleanup, and because it is not null
            // it is not recreated below either.
            if (mdi != null && mdi.isValid()) {
                // Item file already saved, check if already same
                // location
                File oldFile = mdi.getLocalFile();
                if (FileSystemUtils.isFile(oldFile)
                        && !oldFile.equals(savedFile)) {
                    // Different file so cleanup
                    mdi.deleteLocalContent();
                }
            }

            if (mdi == null) {
                Log.d(TAG, "Mission: " + feed
                        + " creating file: " + contentDetails);
                mdi = Feed.o(
                        feed,
                        contentDetails);
                feed.d(mdi);
            }

            // Set before any move is attempted; after a successful move it is set again to the
            // relocated file.
            mdi.setLocalFile(savedFile);

            DataSyncUtils.triggerNotify();

            // Try and move file attachments to the owning CoT folder, if anything fails, leave attachment as is within the feed folder
            ChangeData cmi = feed.getAttachmentOwner(contentDetails
                    .getUid());
            // The target folder depends on the owner type. A MapItemContent uses the directory
            // from util.g.e for its uid, and a ContentData uses a folder named after the log uid
            // under feed.H(). Any other type leaves pathDir and newFile null, so no move is tried
            // and assignOwner stays false.
            if (cmi != null) {
                Log.d(TAG, "Assigning ownership of: " + mdi
                        + ", to: " + cmi);
                File pathDir = null;
                File newFile = null;
                if (cmi instanceof com.galdetix.android.missionapi.model.json.MapItemContent) {
                    com.galdetix.android.missionapi.model.json.MapItemContent cotDI = (com.galdetix.android.missionapi.model.json.MapItemContent) cmi;
                    Log.d(TAG, "Assigning mission file: " + mdi
                            + " to CoT: " + cotDI);
                    pathDir = new File(
                            com.galdetix.android.util.g
                                    .e(cotDI
                                            .getUid()));
                    newFile = new File(pathDir, mdi.getFileName());
                } else if (cmi instanceof ContentData) {
                    ContentData log = (ContentData) cmi;
                    Log.d(TAG, "Assigning mission file: " + mdi
                            + " to log: " + log);
                    pathDir = new File(feed.H(), log.getUid());
                    newFile = new File(pathDir, mdi.getFileName());
                } else {
                    Log.w(TAG, "Unable to assign ownership of downloaded file");
                }

                // Make any dirs necessary
                if (pathDir != null
                        && !pathDir.exists()
                        && !pathDir.mkdirs()) {
                    Log.w(TAG, "Failed to create attachment dir: " + pathDir);
                }

                // A failed mkdirs only logs, and the rename is still attempted. The owner uid is
                // added to mdi before the move, so the link exists even when the file is already
                // in place or the rename fails.
                if (newFile != null) {
                    // Now move the file into the new folder
                    mdi.addUid(cmi.getUid());
                    // There are three outcomes. If the path already equals the target, nothing
                    // moves. If the rename fails, it is logged. Only a successful rename calls
                    // util.g.c with the owner uid, points mdi at the new file and sets assignOwner
                    // to true.
                    if (FileSystemUtils
                            .isEquals(mdi.getFilePath(), newFile.getAbsolutePath())) {
                        Log.d(TAG, "Attachment already in proper location: " + newFile);
                        assignOwner = false;
                    } else if (!FileSystemUtils.renameTo(new File(mdi.getFilePath()), newFile)) {
                        Log.w(TAG, "Failed to move file to attachment folder: " + newFile);
                        assignOwner = false;
                    } else {
                        com.galdetix.android.util.g
                                .c(cmi.getUid());
                        mdi.setLocalFile(newFile);
                        assignOwner = true;
                    }
                }
            }

            String msgText, fileName = contentDetails.getName();
            // When no owner move happened, the item is marked not imported through
            // setImported(false).
            if (!assignOwner) {
                msgText = DataSyncUtils.getLocalizedString(R.string.mn_downloaded_file,
                        fileName);
                mdi.setImported(false);
            } else {
                msgText = DataSyncUtils.getLocalizedString(
                        R.string.mn_downloaded_file,
                        fileName);
            }
            MessageSender
                    .sendMessage(
                            feed.getUid(),
                            DataSyncUtils
                                    .getLocalizedString(R.string.mn_download_file_complete,
                                            feed.name),
                            msgText);


            feed.notifyUpdate();

            // Reached only for non-206 responses, after the feed has been updated.
            for (Listener l : manager.getListeners()) {
                if (l instanceof FileListener)
                    ((FileListener) l).onGetFeedFile(feed, req);
            }
        }
    }

    /**
     * Unlike onGetFeedFile, the content details come from the response and no old file is cleaned
     * up or moved. The item is linked to the request's reference uid and passed to feed.d even
     * when it already existed. The completion message uses the feed uid and name from the request.
     */
    void onGetFeedAttachment(GetFeedAttachmentRequest req,
            GetFeedAttachmentResponse resp) {
        Feed feed = req.getFeed();

        File savedFile = resp.getLocalFile();
        ContentDetails contentDetails = resp.getDetails();

        // Find and update the file item, creating if necessary
        FileContent mdi = (FileContent) feed
                .getContent(contentDetails.getUid());
        if (mdi == null) {
            Log.d(TAG, "Mission: " + feed
                    + " creating file attachment: " + contentDetails);
            mdi = Feed.o(
                    feed,
                    contentDetails);
        }

        mdi.addUid(req.getRefUID());
        mdi.setLocalFile(savedFile);

        feed.d(mdi);

        feed.notifyUpdate();

        String fileName = contentDetails.getName();
        Log.v(TAG, "Received Mission File Attachment: " + mdi);
        MessageSender.sendMessage(
                req.getFeedUID(),
                DataSyncUtils.getLocalizedString(R.string.mn_download_file_complete,
                        req.getFeedName()),
                DataSyncUtils.getLocalizedString(R.string.mn_downloaded_file, fileName));

        for (Listener l : manager.getListeners()) {
            if (l instanceof FileListener)
                ((FileListener) l).onGetFeedAttachment(feed, req);
        }
    }

    /**
     * Passes the invites straight to each FeedInvitesListener without touching feed state.
     */
    void onGetFeedInvites(GetFeedInvitesRequest req,
            FeedInvitesResponse resp) {
        List<FeedInvite> invites = resp.getInvites();

        for (Listener l : manager.getListeners()) {
            if (l instanceof FeedInvitesListener)
                ((FeedInvitesListener) l).onInvitesReceived(invites, req);
        }
    }

    /**
     * Reconciles the feed's logs with the server's list, sets which entries show expanded, then
     * moves downloaded log attachments into per-log folders. importAttachments is true only when
     * the request's LastSyncTime extra, which defaults to -1, exceeds feed.D(). For example, a
     * missing extra against a non-negative D() gives false. A copy of the current logs is taken
     * first so that unmatched entries can go to L0 before f receives the incoming list.
     */
    void onGetFeedLogs(GetFeedLogsRequest req, FeedLogsResponse resp) {
        Feed feed = req.getFeed();

        List logs = resp.getLogs();
        // Check if local log entry has changed
        boolean importAttachments = req.getExtra(
                "LastSyncTime", -1L) > feed.D();
        // see what we need to delete or have already
        List oldLogs = new ArrayList<>(feed
                .getLogs());
        // oldLogs.remove matches through the equals of the ContentData type, since the incoming
        // objects are not the ones held by the feed. Entries still in oldLogs afterwards are the
        // ones passed to L0.
        if (!FileSystemUtils.isEmpty(logs)) {
            for (ContentData incoming : (List<ContentData>) logs) {
                ContentData local = (ContentData) feed
                        .getContent(incoming.getUid());
                // An incoming log is expanded when attachments are being imported, it was not
                // uploaded by this client, and it is new or its content differs. Otherwise it
                // takes the local copy's expanded state, or keeps its own if there is no local
                // copy.
                if (importAttachments && !incoming.isUploadedBySelf()
                        && (local == null || !local.hasSameContent(incoming))) {
                    // New log or contents changed
                    incoming.setExpanded(true);
                } else {
                    if (local != null)
                        incoming.setExpanded(local.isExpanded());
                }
                // Don't remove if already exists
                oldLogs.remove(incoming);
            }
        }

        // Remove logs that no longer exist on server
        feed.L0(oldLogs);

        // Add in pending log entries
        feed.f(logs);
        feed.notifyUpdate();
        DataSyncUtils.triggerNotify();

        // Now notify
        String msgText = FileSystemUtils.isEmpty(logs)
                ? DataSyncUtils.getLocalizedString(
                        R.string.mn_download_logs_empty,
                        feed.name)
                : DataSyncUtils
                        .getLocalizedString(R.string.mn_downloaded_logs, logs.size());
        if (FileSystemUtils.isEmpty(logs)) {
            Log.i(TAG, "Mission Logs changed, none found");
            MessageSender.sendMessage(feed.getUid(),
                    DataSyncUtils.getLocalizedString(R.string.mn_download_logs_complete,
                            feed.name),
                    msgText);
        } else {
            Log.d(TAG, "Mission logs changed: " + logs.size());
            MessageSender.sendMessage(feed.getUid(),
                    DataSyncUtils.getLocalizedString(R.string.mn_download_logs_complete,
                            feed.name),
                    msgText);
        }

        // Process the attachments of the received logs
        if (!FileSystemUtils.isEmpty(logs)) {
            Log.d(TAG,
                    "Processing attachments for logs: " + logs.size());
            // Becomes true once any attachment reaches the move step, whether the move succeeded,
            // was unneeded or failed. It triggers a second completion message and another
            // notifyUpdate.
            boolean complete = false;
            for (ContentData log : (List<ContentData>) logs) {
                for (String uid : log.getAttachmentUids()) {
                    Log.d(TAG,
                            "Processing log attachment list: " + log
                                    + ", " + uid);
                    // Despite the name, this is the log's folder under feed.H(), rebuilt for each
                    // attachment uid.
                    File newFile = new File(feed.H(), log.getUid());
                    FileContent mdi = (FileContent) feed
                            .getContent(uid);

                    // Ensure the attachment is found and saved locally
                    if (mdi == null || !mdi.isValid() || !mdi.isDownloaded()) {
                        // Attachments that are missing, invalid or not yet downloaded are skipped
                        // and do not set complete.
                        Log.d(TAG,
                                "Log attachment not yet stored locally, waiting to process: "
                                        + mdi);
                        continue;
                    }
                    // An attachment whose S() value is non-empty and differs from this log's uid
                    // is left alone. Only an empty value or one equal to the log uid proceeds.
                    String entryName = mdi.S();
                    if (!FileSystemUtils.isEmpty(entryName)
                            && !FileSystemUtils.isEquals(
                                    entryName,
                                    log.getUid())) {
                        continue;
                    }

                    Log.d(TAG, "Assigning ownership of: " + mdi
                            + ", to Log: " + log);
                    // The log uid is added before the move, so the link holds even if creating the
                    // directory or the rename fails.
                    mdi.addUid(log.getUid());

                    // Try and move file attachments to log folder, if anything
                    // fails, leave attachment as is within the feed folder
                    File oldFile = new File(mdi.getFilePath());
                    // Make any dirs necessary
                    if (!newFile.exists() && !newFile.mkdirs()) {
                        Log.w(TAG,
                                "Failed to create log attachment dir: "
                                        + newFile.getAbsolutePath());
                    }
                    File newLog = new File(newFile, mdi.getFileName());
                    // If the file is already in place or the rename fails, the local file is left
                    // as is. Only a successful rename repoints mdi into the log folder.
                    if (FileSystemUtils.isEquals(mdi.getFilePath(), newLog.getAbsolutePath())) {
                        Log.d(TAG,
                                "Log attachment already in proper location: "
                                        + newLog.getAbsolutePath());
                    } else if (!FileSystemUtils.renameTo(oldFile, newLog)) {
                        Log.w(TAG,
                                "Failed to move file to log attachment folder: "
                                        + newLog.getAbsolutePath());
                    } else {
                        mdi.setLocalFile(newLog);
                    }

                    complete = true;
                }
            }
            if (complete) {
                Log.d(TAG, "Received Mission logs attachments: " + req);
                MessageSender.sendMessage(req.getFeedUID(),
                        DataSyncUtils.getLocalizedString(
                                R.string.mn_download_logs_complete,
                                req.getFeedName()),
                        DataSyncUtils.getLocalizedString(R.string.mn_downloaded_logs,
                                logs.size()));

                feed.notifyUpdate();
            }
        }

        // Listeners run for every logs response, including an empty one.
        for (Listener l : manager.getListeners()) {
            if (l instanceof FeedLogsCallback)
                ((FeedLogsCallback) l).onGetFeedLogs(feed, req);
        }
    }

    /**
     * Only shows the role-changed dialog when SubscriptionUtils.roleChanged reports a change; no
     * listeners are notified.
     */
    void onGetFeedRole(GetFeedRoleRequest req, GetFeedRoleResponse resp) {
        Feed feed = req.getFeed();
        MissionRole role = resp.getRole();

        // Check if the mission role has changed since last time and notify
        // if it has
        boolean changed = SubscriptionUtils.roleChanged(feed,
                role);

        if (changed) {
            UserRoleDialog.showRoleChangedDialog(feed, role);
        }
    }

    /**
     * groups.size() is read for the message, so the response must supply a non-null list. The
     * message is keyed by the request's feed uid.
     */
    void onGetServerGroups(GetServerGroupsRequest req,
            ServerGroupsResponse resp) {
        List<com.galdetix.android.http.rest.d> groups = resp.getGroups();

        String msgText = DataSyncUtils.getLocalizedString(R.string.mn_got_server_groups_msg,
                groups.size(), req.getServerURL());
        MessageSender.sendMessage(req.getFeedUID(),
                DataSyncUtils.getLocalizedString(R.string.mn_got_server_groups),
                msgText);

        for (Listener l : manager.getListeners()) {
            if (l instanceof ServerGroupsListener)
                ((ServerGroupsListener) l).onServerGroups(req, groups);
        }
    }

    /**
     * Listeners implementing FeedSubscriptionApi receive the parsed subscribers through
     * getSubscriptions, together with the request and its feed.
     */
    void onGetFeedSubs(GetFeedSubsRequest req, JsonDataResponse resp) {
        MissionSubscribers users = resp.getData2();

        Log.d(TAG,
                "Received Mission Users: " + req + ", " + users);

        for (Listener l : manager.getListeners()) {
            if (l instanceof FeedSubscriptionApi)
                ((FeedSubscriptionApi) l).getSubscriptions(req.getFeed(),
                        req, users);
        }
    }

    /**
     * Routes by the int from request.a(). A value equal to c.g runs the CoT history handler, and
     * c.d runs the client list handler. Any other value returns false, meaning the request was not
     * handled here. True is returned even when the handler ended by sending an error message.
     */
    public boolean handleResult(Request request, Bundle resultData) {

        int requestType = request.a();
        if (requestType == com.galdetix.android.http.rest.c.g) {
            onGetCotHistory(request, resultData);
        } else if (requestType == com.galdetix.android.http.rest.c.d) {
            onGetClientList(request, resultData);
        } else {
            // Request was not processed
            return false;
        }

        //The request was processed here
        return true;
    }

}
