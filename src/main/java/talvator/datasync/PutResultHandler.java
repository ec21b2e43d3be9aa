/*
 * Turns the results of finished put requests to a mission server into local feed changes, user
 * notifications and listener callbacks. Each onPut handler receives a request with its response,
 * updates the request's Feed where needed, sends a notification or toast, and in most cases then
 * walks manager.getListeners() to call the matching listener type. File uploads and metadata
 * associations both become FileUpload lists that publishFiles matches against a response feed by
 * hash. Item publishes go through buildPublishedItems, which onPutDataPackage also reuses with a
 * list of at most one entry. The publishing steps stop at the first bad entry, send an error
 * message and return only what was published up to then.
 */
package talvator.datasync;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.filesystem.ResourceFile;
import com.galdetix.android.http.rest.operation.NetworkOperation;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.android.missionapi.net.http.get.GetFeedChangesRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedLogsRequest;
import com.galdetix.android.missionapi.net.http.put.PutDataPackageRequest;
import com.galdetix.android.missionapi.net.http.put.PutExternalDataRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedFilesMetadataRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedFilesRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedItemsRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedKeywordsRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedLogsRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedPasswordRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedRoleRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedSubscriptionRequest;
import com.galdetix.android.missionapi.net.http.put.PutOfflinePackageRequest;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Keeps no state of its own; listeners and follow-up requests come from the manager field
 * inherited from DataSyncRestResultHandler.
 */
public class PutResultHandler extends DataSyncRestResultHandler {

    private static final String LOG_TAG = "PutResultHandler";

    /**
     * Passes the context to the base handler unchanged.
     */
    public PutResultHandler(HandlerContext context) {
        super(context);
    }

    /**
     * Build and publish the file contents of a metadata association request.
     * @param request Associated request
     * @param result Upload result
     * @return List of published file content
     */
    public List<com.galdetix.android.missionapi.model.json.FileContent> publishFileMetadata(
            PutFeedFilesMetadataRequest request, UploadResult result) {

        // Find file hash for each content
        List<String> hashes = result.getHashes();
        // hashes and contents are index-aligned: hashes.get(i) is the hash for contents.get(i), so
        // hashes must hold at least contents.size() entries or get(i) throws.
        List<com.galdetix.android.missionapi.model.json.FileContent> contents = request.getContents();

        List<FileUpload> uploads = new ArrayList<>();
        for (int i = 0; i <contents.size(); i++) {
            // File path not needed for metadata association
            com.galdetix.android.missionapi.model.json.FileContent content = contents.get(i);
            // A metadata-only entry has a null path, as publishFiles documents; a content named
            // report.pdf with hash h1 becomes FileUpload(null, "report.pdf", "h1").
            uploads.add(new FileUpload(null, content.getFileName(),
                    hashes.get(i)));
        }

        // result.getFeed() is the feed that publishFiles searches by hash, while the request's own
        // feed is the one that receives the matched contents.
        return publishFiles(request, result.getFeed(), uploads);
    }

    /**
     * Holds a path, a display name and a content hash; the hash is the key publishFiles uses to
     * find the content in the response feed.
     */
    private static class FileUpload {
        String path, name, hash;
        public FileUpload(File file, String hash) {
            // Derives path and name from the File, so file must be non-null or getAbsolutePath
            // throws a NullPointerException.
            this(file.getAbsolutePath(), file.getName(), hash);
        }

        public boolean isFile() {
            // publishFiles passes path on to m0 only when this returns true.
            return FileSystemUtils.isFile(path);
        }

        @NonNull
        @Override
        public String toString() {
            // Used only in log messages; a metadata entry prints its path as "null".
            return path + ", " + name + ", " + hash;
        }

        public FileUpload(String path, String name, String hash) {
            this.path = path;
            this.name = name;
            this.hash = hash;
        }
    }

    /**
     * Publish list of file upload information of new or updated contents
     * Used for files or only metadata
     * @param request Associated put request
     * @param feed Corresponding feed object
     * @param uploads File uploads - null path for metadata
     * @return List of published or updated contents
     */
    private List<com.galdetix.android.missionapi.model.json.FileContent> publishFiles(ApiRequest request, Feed feed, List<FileUpload> uploads) {
        // reqFeed is the feed that gets contents added and notifyUpdate called; the feed parameter
        // is only searched.
        Feed reqFeed = request.getFeed();
        final List<com.galdetix.android.missionapi.model.json.FileContent> published = new ArrayList<>();
        int num = uploads.size();
        Log.d(LOG_TAG, "onPublishFiles Processing file upload count: " + num);

        // Ends up holding the file name of the last processed content; it is read only when
        // choosing the single-file message title.
        String uid = null;
        for (int i = 0; i < num; i++) {
            // Check service response to see if the file properly uploaded
            FileUpload upload = uploads.get(i);
            Log.d(LOG_TAG, "Processing file upload: " + upload + " with hash: " + upload.hash);
            // Lookup is by the upload hash, so two uploads with the same hash resolve to the same
            // content and appear twice in published.
            com.galdetix.android.missionapi.model.json.FileContent feedContent = (com.galdetix.android.missionapi.model.json.FileContent) feed.getContent(upload.hash);
            // Stops at the first missing or invalid content: an error goes out and the contents so
            // far are returned with no notifyUpdate and no completion notification. E.g. uploads
            // h1, h2, h3 with h2 absent return only h1's content.
            if (feedContent == null || !feedContent.isValid()) {
                Log.w(LOG_TAG, "Unable to process file: " + upload);
                MessageSender.sendError(reqFeed.getUid(), R.string.mn_publish_files_failed,
                        R.string.mn_error_processing_file);
                return published;
            }
            // Use the existing feed content object if present, otherwise add the new one
            com.galdetix.android.missionapi.model.json.FileContent addedFeedContent = (com.galdetix.android.missionapi.model.json.FileContent) reqFeed.getContent(feedContent.getHash());
            if (addedFeedContent == null) {
                Log.d(LOG_TAG, "Adding file: " + feedContent);
                reqFeed.d(feedContent);
            } else {
                Log.d(LOG_TAG, "Updating file: " + feedContent);
                // Switching to the object reqFeed already holds means the path set below and the
                // returned list refer to that instance, not the response copy.
                feedContent = addedFeedContent;
            }
            // Uploads from resolveFiles carry a real path; metadata uploads carry null, and m0 is
            // reached only when isFile accepts the path.
            if (upload.isFile())
                feedContent.m0(upload.path);
            published.add(feedContent);
            uid = feedContent.getFileName();
        }
        // Called once after the loop instead of once per content, and only when every upload
        // matched.
        reqFeed.notifyUpdate();

        // Send notification
        String msgTitle;
        // One upload with a non-empty file name gives a title naming that file; otherwise the
        // count is shown, e.g. three uploads give mn_published_files with 3. num and
        // published.size() agree here because any failure returned early; an empty uploads list
        // still sends a notification with count 0.
        if (num == 1 && !com.galdetix.coremap.filesystem.FileSystemUtils.isEmpty(uid))
            msgTitle = DataSyncUtils.getLocalizedString(R.string.mn_published_map_item, uid);
        else
            msgTitle = DataSyncUtils.getLocalizedString(R.string.mn_published_files, published.size());
        // Notification is keyed by the local feed's uid and its title carries the feed name.
        MessageSender.sendNotification(reqFeed.getUid(),
                DataSyncUtils.getLocalizedString(R.string.mn_publish_files_complete, reqFeed.getName()),
                msgTitle);
        return published;
    }

    /**
     * Build file uploads from the request's files and publish them
     *
     * @param request Put files request
     * @param result  Upload result
     */
    private List<com.galdetix.android.missionapi.model.json.FileContent> resolveFiles(PutFeedFilesRequest request,
            UploadResult result) {

        final List<com.galdetix.android.missionapi.model.json.FileContent> published = new ArrayList<>();

        // Find file hash for each content
        List<String> hashes = result.getHashes();
        // files and hashes are index-aligned as in publishFileMetadata, so hashes needs at least
        // files.size() entries.
        List<ResourceFile> files = request.getFiles();
        final List<FileUpload> uploads = new ArrayList<>();
        int num = files.size();
        for (int i = 0; i < num; i++) {
            String hash = hashes.get(i);
            ResourceFile file = files.get(i);
            // The string from b() is used as a pathname, letting the File constructor of
            // FileUpload derive both absolute path and name.
            uploads.add(new FileUpload(new File(file.b()), hash));
        }

        return publishFiles(request, result.getFeed(), uploads);
    }

    /**
     * Handle feed subscription response and update subscription status
     * @param response Subscription response
     * @param request Feed subscription request
     * @return False if subscription failed
     */
    private boolean handleSubscriptionResponse(PutFeedSubscriptionRequest request,
            SubscriptionResponse response) {
        Feed feed = request.getFeed();
        // Feeds without AppVersion.CURRENT support skip the status check entirely and count as a
        // success.
        if (!feed.supports(AppVersion.CURRENT))
            return true;
        try {
            // Any exception while reading the status or setting the role is only logged, and the
            // method still returns true.
            int code = response.getStatus();
            // 401 or 403 means the subscription was refused: it is removed locally, the user is
            // prompted or told, a1(false) runs and false is returned. Every other status, 500
            // included, records the role and client uid from the response.
            if (code == 403 || code == 401) {
                SubscriptionUtils.removeSubscription(feed.getUid());
                // A password takes priority over an invite token; with neither, no toast is shown
                // but the subscription is still removed.
                if (request.hasPassword()) {
                    // The persist flag of the request is passed on to the password prompt.
                    new FeedPasswordUpdater(feed).promptPassword(
                            request.isPersist());
                    DataSyncUtils.showToastResource(R.string.incorrect_password);
                } else if (request.hasInviteToken()) {
                    DataSyncUtils.showToastResource(R.string.failed_to_subscribe_mission,
                            feed.getName());
                }
                feed.a1(false);
                return false;
            } else {
                SubscriptionUtils.setRole(feed, response.getRole(),
                        response.getClientUid());
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to serialize subscription result JSON", e);
        }

        return true;
    }

    /**
     * Process the mission changes and logs embedded in a subscription response
     *
     * @param feed    Feed object to check
     * @param request Subscription request
     * @param reponse Subscription response
     * @return True if handled
     */
    private boolean parseSubscriptionResponse(Feed feed, ApiRequest request, JSONData reponse) {
        // Returns false early for a null response, a failed x("data") check, or a feed without
        // AppVersion.MINIMUM support.
        if (reponse == null || !reponse.x("data")
                || !feed.supports(AppVersion.MINIMUM))
            return false;
        try {
            JSONData data = (JSONData) reponse.get("data");
            if (!data.x("mission"))
                return false;
            JSONData mission = (JSONData) data.get("mission");

            // Parse the subscribed feed from the response
            Feed subFeed = PublishQueue.parseFeed(request, reponse);
            if (subFeed == null)
                return false;
            // notifyUpdate on the parsed feed runs before its changes and logs are replayed.
            subFeed.notifyUpdate();

            // Pass the embedded changes and logs through the regular response handling
            // using synthetic response bundles

            // Mission changes
            ApiRequest changesRequest = new GetFeedChangesRequest(subFeed, -1,
                    true);
            // The bundle carries status 200 under PARAM_STATUSCODE and the JSON text under
            // response_json, then goes with the built request to manager.a.
            Bundle changesRes = new Bundle();
            changesRes.putInt(NetworkOperation.PARAM_STATUSCODE, 200);
            JSONData changesData = new JSONData(true);
            // Only the changes payload sets a type field; the logs payload below stores its list
            // under "Logs" with no type.
            changesData.set("type", "MissionChanges");
            changesData.set("data", mission.u("missionChanges",
                    FeedChange.class));
            changesRes.putString("response_json", changesData.toString());
            manager.a(changesRequest.createRequest(), changesRes);

            // Mission logs
            ApiRequest logsReq = new GetFeedLogsRequest(subFeed, -1);
            Bundle logsRes = new Bundle();
            logsRes.putInt(NetworkOperation.PARAM_STATUSCODE, 200);
            JSONData logsData = new JSONData(true);
            logsData.set("Logs", mission.u("logs", ContentData.class));
            logsRes.putString("response_json", logsData.toString());
            manager.a(logsReq.createRequest(), logsRes);

            // True only after both bundles were handed over; an exception between the two is
            // logged and yields false even though the changes were already passed on.
            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to parse subscription response", e);
        }
        return false;
    }

    void onPutSubscription(PutFeedSubscriptionRequest request,
                           SubscriptionResponse response, boolean parse) {
        final Feed feed = request.getFeed();
        // Starts as the request's direction and can be flipped to false below.
        boolean subscribed = request.isSubscribe();

        // A refused subscribe ends here when the feed is not subscribed on the server; otherwise
        // processing carries on down the unsubscribe branch.
        if (subscribed && !handleSubscriptionResponse(request, response)) {
            if (!feed.isSubscribedOnServer())
                return;
            else
                subscribed = false;
        }

        // When Y() does not exceed D(), expiration becomes -1 before it reaches requestFeed; e.g.
        // Y() = 100 and D() = 100 gives -1.
        long expiration = feed.Y();
        if (expiration <= feed.D())
            expiration = -1;

        // Only persistent requests call i1, a1 and subscribeAndSync; a1 receives subscribed after
        // any flip above.
        if (request.isPersist()) {
            feed.i1();
            feed.a1(subscribed);
            feed.subscribeAndSync(true, false);
        }

        String feedName = request.getFeedName();
        String feedUID = request.getFeedUID();
        String server = request.getServerURL();
        // Branches on the possibly flipped value, so a refused subscribe that continued shows the
        // unsubscribe messages.
        if (subscribed) {
            Log.d(LOG_TAG, "Subscribed mission updates: " + request);

            // Display message
            MessageSender.sendNotification(feedUID,
                    DataSyncUtils.getLocalizedString(R.string.mn_subscribe_complete, feedName),
                    DataSyncUtils.getLocalizedString(R.string.mn_subscribe_complete_msg,
                            feedName, server));

            // Subscribe within plugin
            manager.requestFeed(feed, expiration, true);
        } else {
            Log.d(LOG_TAG, "Unsubscribed mission updates: " + request);

            MessageSender.sendNotification(feedUID,
                    DataSyncUtils.getLocalizedString(R.string.mn_unsubscribe_complete, feedName),
                    DataSyncUtils.getLocalizedString(R.string.mn_unsubscribe_complete_msg,
                            feedName, server));

            // On the refusal path handleSubscriptionResponse already called removeSubscription for
            // this feed, so it runs a second time here.
            SubscriptionUtils.removeSubscription(feedUID);
        }
        // Runs after either branch.
        DataSyncUtils.triggerNotify();

        // Notify listeners
        for (Listener l : manager.getListeners()) {
            if (l instanceof FeedSubscriptionApi)
                ((FeedSubscriptionApi) l).putSubscription(feed, request);
        }
    }

    void onPutItems(PutFeedItemsRequest request, PutFeedItemsResponse response) {
        final Feed feed = request.getFeed();
        // May hold only the items processed before a failure, since buildPublishedItems returns
        // early on errors.
        List<com.galdetix.android.missionapi.model.json.MapItemContent> publishedCotItems = buildPublishedItems(request, response.getItems());
        // The toast needs at least one published item, while the listeners below are called
        // regardless.
        if (!com.galdetix.coremap.filesystem.FileSystemUtils.isEmpty(publishedCotItems))
        {
            Log.d(LOG_TAG, "Published cot count: " + publishedCotItems.size());
            DataSyncUtils.showToastResource(R.string.published_items_to_mission);
        }

        // Fire callbacks from listeners
        for (Listener l : manager.getListeners()) {
            if (l instanceof FeedRequestListener) {
                ((FeedRequestListener) l).onPutFeedItems(feed, request);
            }
        }
    }

    private List<com.galdetix.android.missionapi.model.json.MapItemContent> buildPublishedItems(PutFeedItemsRequest request, List<FeedItemEntry> items) {

        List<com.galdetix.android.missionapi.model.json.MapItemContent> publishedCotItems = new ArrayList<>();
        // Receives the first non-empty value returned for a published map item and is passed to
        // publishedItemsSummary.
        String selectedUID = null;

        Feed feed = request.getFeed();
        Log.d(LOG_TAG, "Published Mission items: " + items.size());
        for (FeedItemEntry item : items) {
            // Every entry must match a local map item; the first one that doesn't aborts the whole
            // batch, returning what was built so far.
            am mapItem = DataSyncUtils.findMapItem(item.getUid());
            if (mapItem == null) {
                Log.e(LOG_TAG,
                        "Mission Item Publish Failed - Failed to find map item: "
                                + item.getUid());
                MessageSender.sendError(feed.getUid(), R.string.mn_publish_items_failed, R.string.mn_error_finding_map_item);
                return publishedCotItems;
            }

            // COT upload
            if (item.hasCotResponse()) {
                // Each entry's cot response is parsed on its own, so the response feed only has to
                // contain that entry's content.
                Feed serverFeed = PublishQueue.parseFeed(request, item.getCotResponse());
                if (serverFeed == null || !serverFeed.isValid()) {
                    MessageSender.sendError(feed.getUid(), R.string.mn_publish_items_failed,
                            R.string.mn_error_parse_response);
                    return publishedCotItems;
                } else {
                    // Find the server content for this item
                    com.galdetix.android.missionapi.model.json.MapItemContent serverContent = (com.galdetix.android.missionapi.model.json.MapItemContent) serverFeed
                            .getContent(item.getUid());
                    // The cast to ChangeData is what gives access to isValid here.
                    if (serverContent == null
                            || !((ChangeData) serverContent)
                            .isValid()) {
                        Log.e(LOG_TAG,
                                "Mission Item Publish Failed - Failed to find server content: "
                                        + item.getUid());
                        MessageSender.sendError(feed.getUid(),
                                R.string.mn_publish_items_failed,
                                R.string.mn_error_finding_server_map_item);
                        return publishedCotItems;
                    }

                    String uid = com.galdetix.android.util.b.a(mapItem);
                    if (com.galdetix.coremap.filesystem.FileSystemUtils.isEmpty(selectedUID)
                            && !com.galdetix.coremap.filesystem.FileSystemUtils.isEmpty(uid)) {
                        selectedUID = uid;
                    }

                    // Add the server content or update the existing one
                    com.galdetix.android.missionapi.model.json.MapItemContent addedChange = (com.galdetix.android.missionapi.model.json.MapItemContent) feed
                            .getContent(serverContent.getUid());
                    // New content is added to the local feed and used as is; existing content
                    // keeps its local object and gets X with the entry's file hashes.
                    if (addedChange == null) {
                        feed.d(serverContent);
                        addedChange = serverContent;
                    } else {
                        addedChange.X(item.getFileHashes());
                    }

                    // y() runs only for content that reports isDownloaded.
                    if (addedChange.isDownloaded()) {
                        addedChange.y();
                    }
                    // Attachment-only entries never add to this list, so a batch of attachments
                    // alone returns empty and onPutItems shows no toast.
                    publishedCotItems.add(addedChange);
                }
            }

            // File attachments - map hash to file object with same hash

            if (item.hasFileHashes() && item.hasFileResponses() && item.hasFileNames()) {
                // Index i pairs a name, a hash and a response, so all three lists must be equally
                // long; e.g. 2 names, 2 hashes and 3 responses abort. The log shows only the hash
                // and response sizes.
                if (item.getFileHashes().size() != item.getFileResponses().size()
                        || item.getFileHashes().size() != item.getFileNames().size()) {
                    Log.w(LOG_TAG,
                            "Hash (" + item.getFileHashes().size()
                                    + ") and server response ("
                                    + item.getFileResponses().size() + ") size mismatch: "
                                    + request + " from server: "
                                    + request.getServerConnectString());
                    MessageSender.sendError(feed.getUid(), R.string.mn_publish_items_failed,
                            R.string.mn_error_processing_item_attachments);
                    return publishedCotItems;
                } else {

                    // Parse the last server response
                    Feed serverFeed = PublishQueue.parseFeed(request,
                            item.getFileResponses().get(item.getFileResponses().size() - 1));
                    if (serverFeed == null || !serverFeed.isValid()) {
                        MessageSender.sendError(feed.getUid(), R.string.mn_publish_items_failed,
                                R.string.mn_error_parse_response);
                        return publishedCotItems;
                    }

                    int size = item.getFileNames().size();
                    Log.d(LOG_TAG,
                            "Processing file attachment upload count: " + size
                                    + " for " + item.getUid());
                    // size comes from the names list, which the check above made equal to the hash
                    // list.
                    for (int i = 0; i < size; i++) {
                        String fileName = item.getFileNames().get(i);
                        String fileHash = item.getFileHashes().get(i);
                        Log.d(LOG_TAG,
                                "Processing file attachment upload: "
                                        + fileName + " with hash: "
                                        + fileHash);

                        // Find newly added file in list
                        com.galdetix.android.missionapi.model.json.FileContent serverFile =
                                (com.galdetix.android.missionapi.model.json.FileContent) serverFeed
                                        .getContent(fileHash);
                        // The first missing or invalid attachment aborts the whole batch, leaving
                        // files already added without a notifyUpdate.
                        if (serverFile == null || !serverFile.isValid()) {
                            Log.w(LOG_TAG, "Unable to process file: "
                                    + fileName);
                            MessageSender.sendError(feed.getUid(),
                                    R.string.mn_publish_items_failed,
                                    R.string.mn_error_processing_file);
                            return publishedCotItems;
                        }

                        // Set file path and default attributes
                        com.galdetix.android.missionapi.model.json.FileContent addedFile = (com.galdetix.android.missionapi.model.json.FileContent) feed
                                .getContent(serverFile.getHash());
                        // Unlike cot content, an existing file gets no X call; both new and
                        // existing files get m0 with the name and addUid with the entry uid, so a
                        // file shared by two items gets both uids.
                        if (addedFile == null) {
                            feed.d(serverFile);
                            addedFile = serverFile;
                        }
                        addedFile.m0(
                                fileName);
                        addedFile.addUid(
                                item.getUid());
                    }
                }
            }
        }
        // Reached only when every entry succeeded; an early return skips both this call and the
        // completion notification.
        feed.notifyUpdate();

        // Send notification
        String title = DataSyncUtils.SummaryMessages.publishedItemsSummary(items,
                selectedUID, request.getFeedName());
        MessageSender.sendNotification(feed.getUid(), DataSyncUtils.getLocalizedString(
                R.string.mn_publish_items_complete, feed.getName()), title);

        return publishedCotItems;
    }

    /**
     * Files uploaded
     *
     * @param request Put file request
     * @param results List of upload responses mapped to the request content
     */
    void onPutFiles(PutFeedFilesRequest request,
                    UploadResult results) {
        final Feed feed = request.getFeed();
        // resolveFiles builds the uploads from the request files and hands them to publishFiles.
        List<com.galdetix.android.missionapi.model.json.FileContent> publishedFiles = resolveFiles(request, results);
        // The toast needs a non-empty result, while FileListener callbacks run even after a failed
        // publish.
        if (!FileSystemUtils.isEmpty(publishedFiles))
        {
            Log.d(LOG_TAG, "Published files count: " + publishedFiles.size());
            DataSyncUtils.showToastResource(R.string.published_files_to_mission);
        }

        // Fire callbacks from listeners
        for (Listener l : manager.getListeners()) {
            if (l instanceof FileListener) {
                ((FileListener) l).onPutFeedFiles(feed, request);
            }
        }
    }

    /**
     * Callback for metadata publish request
     * @param request Metadata publish request
     * @param results List of upload responses mapped to the request content
     */
    void onPutFilesMetadata(PutFeedFilesMetadataRequest request, UploadResult results) {

        // Goes through publishFileMetadata, so the uploads carry null paths and only existing
        // contents are matched by hash.
        List<com.galdetix.android.missionapi.model.json.FileContent> publishedFiles = publishFileMetadata(request, results);
        if (!FileSystemUtils.isEmpty(publishedFiles))
        {
            Log.d(LOG_TAG, "Published files  association count: " + publishedFiles.size());
            DataSyncUtils.showToastResource(R.string.published_files_to_mission);
        }

        // Fire callbacks from listeners
        for (Listener l : manager.getListeners()) {
            if (l instanceof FileListener) {
                ((FileListener) l).onPutFeedFilesMetadata(request.getFeed(), request);
            }
        }
    }

    void onPutKeywords(PutFeedKeywordsRequest request, ApiResponse reponse) {
        final Feed feed = request.getFeed();
        // A matching content gets the hashtags; when none matches, T0 is called on the feed with
        // the hashtags and true instead.
        ChangeData content = feed.getContent(request.getContentUID());
        if (content != null) {
            content.setHashtags(request.getHashtags());
        } else {
            feed.T0(request.getHashtags(), true);
        }
        // notifyUpdate runs in both cases before the listeners are called.
        feed.notifyUpdate();

        // Fire callbacks from listeners
        for (Listener l : manager.getListeners()) {
            if (l instanceof MissionChangeListener) {
                ((MissionChangeListener) l).onFeedKeywordsPut(feed, request);
            }
        }
    }

    void onPutLogs(PutFeedLogsRequest request, ApiResponse response) {

        final Feed feed = request.getFeed();
        // The count in the message is the size of request.getLogs(); nothing from the response is
        // shown.
        MessageSender.sendNotification(request.getFeedUID(),
                DataSyncUtils.getLocalizedString(
                        R.string.mn_publish_logs_complete, request.getFeedName()),
                DataSyncUtils.getLocalizedString(R.string.mn_published_logs,
                        request.getLogs().size()));

        // The toast is shown in addition to the notification, before listeners run.
        DataSyncUtils.showToastResource(R.string.published_logs_to_mission);

        // Fire callbacks from listeners
        for (Listener l : manager.getListeners()) {
            if (l instanceof FeedLogsCallback) {
                ((FeedLogsCallback) l).onPutFeedLogs(feed, request);
            }
        }
    }

    void onPutDataPackage(PutDataPackageRequest request, ApiResponse reponse) {
        Log.d(LOG_TAG, "Received response from put MP request");
        final Feed feed = request.getFeed();

        // Publish the data package as a synthetic feed item
        List<FeedItemEntry> items = new ArrayList<>();
        String mpUid = request.getPackageUid();
        // An empty package uid leaves items empty; buildPublishedItems then loops zero times but
        // still calls notifyUpdate and sends a completion notification.
        if (!com.galdetix.coremap.filesystem.FileSystemUtils.isEmpty(mpUid)) {
            // Only the uid is filled in; the other four constructor arguments are null.
            items.add(new FeedItemEntry(mpUid, null, null, null,
                    null));
        }
        List<com.galdetix.android.missionapi.model.json.MapItemContent> publishedCotItems = buildPublishedItems(
                new PutFeedItemsRequest(feed, true, null), items);
        if (!com.galdetix.coremap.filesystem.FileSystemUtils.isEmpty(publishedCotItems))
        {
            Log.d(LOG_TAG, "Published cot count: " + publishedCotItems.size());
            DataSyncUtils.showToastResource(R.string.published_items_to_mission);
        }

        // Looks the package content up in the feed directly instead of using the returned list, so
        // updateItem is called whenever the feed holds it, even with nothing published.
        com.galdetix.android.missionapi.model.json.MapItemContent mpCot = (com.galdetix.android.missionapi.model.json.MapItemContent) feed.getContent(mpUid);
        if (mpCot != null)
            DataSyncUtils.getSyncConfig().updateItem(feed, mpCot.getUid(), false);
    }

    void onPutOfflinePackage(PutOfflinePackageRequest request,
                             PutOfflinePackageResponse reponse) {

        final Feed feed = request.getFeed();

        // Notify offline package listeners
        for (Listener l : manager.getListeners()) {
            // OfflineListener callbacks run before the status check, so they fire for success,
            // conflict and errors alike.
            if (l instanceof OfflineListener) {
                ((OfflineListener) l).onOfflinePackagePublished(feed, request, reponse);
            }
        }


        // Only the size of this set is used, as the published count in the success message.
        Set<String> contentUIDs = request.getRequestUIDs();

        // Display completion message
        switch (reponse.getStatus()) {
            case 200:
                MessageSender.sendNotification(request.getFeedUID(),
                        DataSyncUtils.getLocalizedString(
                                R.string.mn_publish_items_complete,
                                request.getFeedName()),
                        DataSyncUtils.getLocalizedString(
                                R.string.mn_published_items, contentUIDs.size()));
                break;
            case 409:
                // Do nothing
                break;
            default:
                MessageSender.sendError(request.getFeedUID(),
                        DataSyncUtils.getLocalizedString(R.string.mn_publish_items_failed),
                        DataSyncUtils.getLocalizedString(R.string.mn_error_response_code,
                                reponse.getStatus()));
        }
    }

    void onPutPassword(PutFeedPasswordRequest request, ApiResponse response) {
        // request.hasPassword() decides both the message and the stored flag: true gives the set
        // message, false the removal one, and the feed's hasPassword field copies it before
        // notifyUpdate.
        final Feed feed = request.getFeed();
        // Display completion message
        if (request.hasPassword())
            MessageSender.sendNotification(feed.getUid(), feed.getName(), DataSyncUtils.getLocalizedString(R.string.mn_set_password_complete,
                    feed.getName()));
        else
            MessageSender.sendNotification(feed.getUid(), feed.getName(),
                    DataSyncUtils.getLocalizedString(R.string.mn_remove_password_complete,
                            feed.getName()));

        // Update protected mission flag
        feed.hasPassword = request.hasPassword();
        feed.notifyUpdate();
    }

    void onPutRole(PutFeedRoleRequest request, ApiResponse response) {
        final Feed feed = request.getFeed();
        // The display name is resolved from the client uid in the feed's context; this handler
        // changes no local state and calls no listeners.
        String name = ClientNames.getDisplayName(request.getClientUID(), feed);
        MessageSender.sendNotification(feed.getUid(), feed.getName(), DataSyncUtils.getLocalizedString(R.string.mn_set_user_role_complete,
                name, request.getRole().getDisplayName(), feed.getName()));
    }

    void onPutExternalData(PutExternalDataRequest request,
                           PutExternalDataResponse response) {
        Log.d(LOG_TAG, "Received response from put external data request");
        final Feed feed = request.getFeed();
        // The response's external data goes to feed.d, then notifyUpdate and the notification run
        // before the listeners.
        feed.d(response.getExternalData());
        feed.notifyUpdate();
        MessageSender.sendNotification(feed.getUid(), feed.getName(), DataSyncUtils.getLocalizedString(
                R.string.mn_publish_external_data_complete, feed.getName()));

        // Notify listeners that external data was added
        for (Listener l : manager.getListeners()) {
            if (l instanceof ExternalDataHandler)
                ((ExternalDataHandler) l).putExternalData(feed, request);
        }
    }

    void onPutFeed(PutFeedRequest request, FeedCreateResult reponse) {
        // Uses the feed from the response, not the request, for messages, listeners and
        // subscription.
        final Feed feed = reponse.getFeed();
        MessageSender.sendNotification(request.getFeedUID(), DataSyncUtils.getLocalizedString(R.string.mn_created_mission, feed.getName()),
                DataSyncUtils.getLocalizedString(R.string.mn_created_mission_msg, feed.getName(),
                        request.getServerURL()));

        // Notify callbacks that mission was added
        for (Listener l : manager.getListeners())
            if (l instanceof MissionChangeListener)
                ((MissionChangeListener) l).onFeedPut(feed, request);

        // Check if the feed has a pending owner
        String ownerUid = feed.h;
        // When h is non-null the feed gets OWNER for that uid, h is reset to null, and a1,
        // subscribeAndSync, addFeed and requestFeed with expiration 0 follow; otherwise only
        // queryServer runs.
        if (ownerUid != null) {
            // Set the owner role
            SubscriptionUtils.setRole(feed,
                    MissionRole.OWNER, ownerUid);
            feed.h = null;
            feed.a1(true);
            feed.subscribeAndSync(true, false);
            FeedRepository2.getInstance().addFeed(feed);

            // Subscribe to new feed
            manager.requestFeed(feed, 0, true);
        } else {
            // Just do update request
            manager.queryServer(feed, true, true);
        }
    }
}
