/*
 * Moves files between the device and mission feeds: it publishes local files or resources, adds
 * file metadata, removes files by hash, and downloads files or attachments. Publishing runs from
 * publishFiles or publishResources into publishFileBatch, then publishChecked for hash and name
 * collisions, then publishResolved to settle the content type, and ends in publishResource and
 * publishMissionFile, which build and submit the upload. Several of these steps can stop at a
 * dialog and carry on when the user answers, so their return value may be DEFERRED. Uploads and
 * downloads are first registered through queueRequest, which can refuse them, and are then
 * executed on the shared request handler. Downloads started by downloadFile report back to this
 * object's listener overrides, which ask for further chunks or retry before passing results on to
 * the handler.
 */
package talvator.datasync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;

import atak.core.P8;
import atak.core.S8;
import atak.core.mq;
import atak.core.vl;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.filesystem.ResourceFile;
import com.galdetix.android.http.rest.operation.NetworkOperation;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.model.json.FileContent;
import com.galdetix.android.missionapi.net.http.delete.DeleteFeedFilesRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedAttachmentRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedFileRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedFilesMetadataRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedFilesRequest;
import com.galdetix.android.missionpackage.file.MissionPackageManifest;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.time.CoordinatedTime;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the request manager's listener interface so that requests executed with
 * executeWithListener(..., this) come back through the four overrides at the end of the class.
 */
public class FileRestManager implements RequestManager.c {

    private static final String TAG = "FileRestManager";
    private final MapView mapView;

    private final Context context;

    /**
     * Shared handler for queueing and running requests. Most calls cast it to
     * DataSyncRequestHandler, so any other HandlerContext implementation would throw
     * ClassCastException at those calls.
     */
    private final HandlerContext requestManager;

    public FileRestManager(MapView mapView, HandlerContext requestManager) {
        super();
        this.mapView = mapView;
        // The context is taken once from the map view and is used by every AlertDialog.Builder in
        // this class.
        this.context = mapView.getContext();
        this.requestManager = requestManager;
    }

    /* =======================================================================
     * Utilities
     * =======================================================================*/

    /**
     * Queue request with a given type
     * @param hash File hash
     * @param file File path
     * @param req Request type
     * @param feedUID Feed UID
     * @param request Request
     * @return True if request was queued successfully
     */
    private boolean queueRequest(String hash, String file,
            TransferTask.TransferType req, String feedUID, Request request) {
        // A false return means the handler refused the pending operation, and each caller stops
        // without executing the request. The hash and file arguments are the caller's chosen keys:
        // the content hash and file name for uploads and file downloads, but the filename and
        // attachment name for attachments.
        return ((DataSyncRequestHandler) requestManager).addPendingOperation(
                hash, file, req, feedUID, request);
    }

    /**
     * Prompts only for items that still need import and have a local file. The user's choice
     * is recorded only when they confirm; declining leaves the item unimported.
     */
    private void showImportPrompt(Feed feed, final FileContent item) {
        // Returns without showing anything for items that are already imported or have no local
        // file, so callers can pass any item.
        if (!item.needsImport() || item.getLocalFile() == null)
            return;
        DialogBuilder b = new DialogBuilder();
        Drawable icon = item.getIconDrawable();
        // Uses the item's own icon when it has one, and otherwise the generic download icon.
        if (icon != null)
            b.setIcon(icon);
        else
            b.setIcon(R.drawable.ic_download);
        b.setTitleFormat(R.string.import_file, item.name);
        b.setMessageFormat(R.string.import_file_detail, feed.name);
        b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the OK button marks the item imported. The No button has no listener and
                // just closes the dialog, leaving the item unimported.
                item.setImported(true);
            }
        });
        b.setNegativeButtonRes(R.string.no);
        b.show();
    }

    /**
     * Publishes a file whose single content type is already chosen, either by the user or because
     * only one handler matched. Types that are P8 instances go to publishPackage, which returns
     * SUCCESS as soon as its task starts. Every other type is uploaded through publishResource
     * with a ResourceFile built from the type's MIME pair.
     */
    private SyncResult publishWithType(Feed feed, String file,
            String hash, S8 type,
            List<FileContent> toDelete) {
        Log.d(TAG, "Publishing file: " + file
                + " with single matching type: " + type.getDisplayableName());
        if (type instanceof P8)
            return publishPackage(feed, new File(file), toDelete);
        // The pair's second value goes where publishResolved passes the MIME type, and the first
        // where it passes the content type, matching the ResourceFile argument order used there.
        Pair<String, String> mime = type.getContentMIME();
        SyncResult publishResults = publishResource(feed, new ResourceFile(file,
                mime.second, mime.first), hash);
        // Old versions are removed only when the publish did not return FAILED, so a failed upload
        // leaves them in place. After a removal, the method returns removeContent's result instead
        // of the publish result.
        if (publishResults == SyncResult.FAILED) {
            Log.w(TAG, "Failed to publish: " + file);
            return publishResults;
        } else {
            // After publish success, delete the old versions of the files
            return !toDelete.isEmpty() ? removeContent(feed, toDelete, true)
                    : publishResults;
        }
    }

    /**
     * Publishes files paired by index with resources, whose entries may be null. publishFiles
     * passes only nulls, and type detection then happens in publishResolved. Each file maps to
     * FAILED, to DEFERRED while a large-file prompt is pending, or to publishChecked's result.
     */
    private Map<File, SyncResult> publishFileBatch(final Feed feed,
            List<File> files, List<ResourceFile> resources) {
        Map<File, SyncResult> results = new HashMap<>();
        // An empty list on either side, or two lists of different lengths, returns an empty map
        // with no entry for any file.
        if (FileSystemUtils.isEmpty(files)
                || FileSystemUtils.isEmpty(resources)) {
            Log.w(TAG, "No files to publish");
            return results;
        }
        if (files.size() != resources.size()) {
            Log.w(TAG, "Resource mismatch");
            return results;
        }
        // Mark every file as failed until it is handled
        for (File file : files)
            results.put(file, SyncResult.FAILED);

        // Verify this feed is writable
        if (!feed.isWritable())
            return results;

        // Check for prompts that interfere with publishing first
        for (int i = 0; i < files.size(); i++) {
            final File file = files.get(i);

            // Not a valid file
            if (!FileSystemUtils.isFile(file)) {
                Log.w(TAG, "Not publishing invalid file: " + file);
                results.put(file, SyncResult.FAILED);
                continue;
            }

            // Check for large files
            if (file.length() >= requestManager.getLargeFileThreshold()) {
                // A file at or above the handler's threshold is not published here: its
                // confirmation runs later through mapView.post, and the map records DEFERRED
                // meanwhile. With a threshold of 0, every valid file is deferred, even an empty
                // one.
                final ResourceFile resource = resources
                        .get(i);
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        confirmLargeFile(feed, file, resource);
                    }
                });
                results.put(file, SyncResult.DEFERRED);
                continue;
            }

            // A file under the threshold goes straight to the collision checks. publishChecked may
            // itself return DEFERRED when it shows a dialog.
            results.put(file, publishChecked(feed, file.getAbsolutePath(),
                    resources.get(i)));
        }

        return results;
    }

    /**
     * Large file confirmation prompt
     * @param feed Feed
     * @param file File to upload
     */
    private void confirmLargeFile(final Feed feed,
            final File file, final ResourceFile resource) {
        // The message combines the file name, mq.a's string for the file length, and the feed
        // name.
        String msg = DataSyncUtils.getLocalizedString(R.string.confirm_large_file_msg,
                file.getName(), mq.a(file.length()),
                feed.name);
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setIcon(com.galdetix.android.datasync.plugin.R.drawable.importmgr_status_yellow);
        b.setTitle(DataSyncUtils.getLocalizedString(R.string.confirm_large_file));
        b.setMessage(msg);
        b.setPositiveButton(DataSyncUtils.getLocalizedString(R.string.publish),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming resumes the normal path through publishChecked, which may
                        // still stop at a collision dialog. Its result is not reported back to the
                        // batch map.
                        publishChecked(feed, file.getAbsolutePath(), resource);
                    }
                });
        // Cancel has no listener, so the file is not published and its DEFERRED entry is never
        // updated.
        b.setNeutralButton(R.string.cancel, null);
        b.show();
    }

    /* =======================================================================
     * Remove Content / Delete Files
     * =======================================================================*/

    /**
     * Remove content from a mission
     * @param feed Feed
     * @param items List of files to remove
     * @param pubFeedChange True to publish a feed change too
     * @return Success result
     */
    public SyncResult removeContent(Feed feed,
            List<FileContent> items, boolean pubFeedChange) {
        // An empty list returns SUCCESS before the writability check, so a read-only feed still
        // succeeds when there is nothing to remove.
        if (items.isEmpty())
            return SyncResult.SUCCESS;

        if (!feed.isWritable())
            return SyncResult.FAILED;
        List<String> hashList = new ArrayList<String>();
        if (!FileSystemUtils.isEmpty(items)) {
            for (FileContent item : items) {
                // Null items and items without a hash are skipped with a warning rather than
                // failing the whole removal. If every item is skipped, removeFiles receives an
                // empty list and returns SUCCESS.
                if (item == null || !item.hasHash()) {
                    Log.w(TAG, "Cannot delete invalid file");
                    continue;
                }
                hashList.add(item.hash);
            }
        }

        return removeFiles(feed, hashList, pubFeedChange);
    }

    /**
     * Delete a file from a mission feed
     * @param feed the feed
     * @param hashList The list of hashes to delete
     * @param pubFeedChange true to also publish a feed change notification
     * @return Success result
     */
    public SyncResult removeFiles(Feed feed, List<String> hashList,
            boolean pubFeedChange) {
        // No content to delete
        if (FileSystemUtils.isEmpty(hashList))
            return SyncResult.SUCCESS;

        // This check comes after the empty-list case, so a null feed with an empty hash list
        // returns SUCCESS rather than FAILED.
        if (feed == null || !feed.isValid()) {
            Log.w(TAG, "deleteFile manifest invalid");
            return SyncResult.FAILED;
        }

        // Builds one REMOVE_CONTENT change for each hash the feed actually holds, all with one
        // shared creation time. Hashes the feed does not hold get no change here, but they still
        // go to the server in hashList.
        List<ContentRequest> offline = new ArrayList<ContentRequest>();
        String time = TimeUtils.getCurrentTime();
        for (String hash : hashList) {
            FileContent item = (FileContent) feed.getContent(hash);
            if (item == null)
                continue;
            ContentFeedChange req = new ContentFeedChange(feed, item);
            req.type = FeedChange.ChangeType.REMOVE_CONTENT;
            req.setCreatedTime(time);
            ContentRequest userfile = new ContentRequest(feed, req,
                    "");
            offline.add(userfile);
        }
        // When OfflinePublisher.isConnected reports true, all changes are stored with the offline
        // publisher, nothing is sent now, and the result is OFFLINE.
        if (OfflinePublisher.isConnected(feed)) {
            OfflinePublisher.getInstance().storeAll(offline);
            return SyncResult.OFFLINE;
        }

        // The notification counts every requested hash, including any the feed does not hold.
        MessageSender.sendMessage(feed.uid,
                DataSyncUtils.getLocalizedString(R.string.mn_removing_content, feed.name),
                DataSyncUtils.getLocalizedString(R.string.mn_removing_files, hashList.size(),
                        feed.getHash()));

        ApiRequest req = new DeleteFeedFilesRequest(feed, hashList,
                pubFeedChange);
        req.addOfflineRequests(offline);
        // SUCCESS here means only that the delete request was enqueued.
        requestManager.enqueue(req);
        return SyncResult.SUCCESS;
    }

    /* =======================================================================
     * Downloading Files
     * =======================================================================*/

    public RestOpResult downloadFile(Feed feed, FileContent file,
            boolean addToQueue) {
        // Check connection
        if (!feed.isServerConnected())
            return RestOpResult.NotConnectedError;

        // Initialize request
        GetFeedFileRequest req = new GetFeedFileRequest(feed, file,
                addToQueue);
        // The preferences are cast straight to Boolean and Integer, so each key must hold a value
        // of that type or the cast fails. With multipart on, the download starts at chunk 0 with
        // the configured part size, and the listener override advances the chunk on each 206
        // response.
        if ((Boolean) DataSyncPreferences
                .get("datasyncMultipartFileDownload")) {
            req.setChunkIndex(0);
            req.setChunkSize((Integer) DataSyncPreferences
                    .get("datasyncMultipartFileDownloadPartSize"));
        }
        req.setConnTimeout((Integer) DataSyncPreferences
                .get("datasyncFileDownloadConnTimeout"));
        req.setSoTimeout((Integer) DataSyncPreferences
                .get("datasyncFileDownloadSoTimeout"));
        Request requestReal = req.createRequest();

        // Execute request
        if (!queueRequest(file.hash, file.name,
                TransferTask.TransferType.DOWNLOAD, feed.uid,
                requestReal)){
            Log.w(TAG, "Cannot get file, operation already pending");
            // When the handler refuses the operation, no message is sent, nothing is executed, and
            // OpAlreadyRunningError is returned.
            return RestOpResult.OpAlreadyRunningError;
        } else {
            Log.d(TAG, "File request created for: " + req);
        }

        MessageSender.sendMessage(feed.uid,
                DataSyncUtils.getLocalizedString(R.string.mn_downloading_content_by_name, feed.name),
                DataSyncUtils.getLocalizedString(R.string.mn_downloading_file, file.name));

        ((DataSyncRequestHandler) requestManager).executeWithListener(
                requestReal, this);
        // The request was executed with this object as listener, so 206 responses and failures
        // pass through the overrides below before reaching the handler.
        return RestOpResult.InitiatedSuccess;
    }

    /**
     * Returns false when the feed has no server connection or the handler refuses the operation,
     * and otherwise returns executeRequest's result. The request goes to executeRequest rather
     * than executeWithListener with this object, so this class's chunk and retry handling is not
     * attached by this call.
     */
    public boolean downloadAttachment(Feed feed, String filename,
            String attachment, String userHash) {
        // Check connection
        if (!feed.isServerConnected())
            return false;

        // Initialize request
        ApiRequest req = new GetFeedAttachmentRequest(feed, filename, attachment,
                userHash);
        Request requestReal = req.createRequest();
        // Execute request
        if (!queueRequest(filename, attachment,
                TransferTask.TransferType.DOWNLOAD, feed.uid,
                requestReal)) {
            Log.w(TAG, "Cannot get file, operation already pending");
            return false;
        } else {
            Log.d(TAG, "File attachment request created for: " + req);
        }

        MessageSender.sendMessage(feed.uid,
                DataSyncUtils.getLocalizedString(R.string.mn_downloading_content),
                DataSyncUtils.getLocalizedString(R.string.mn_downloading_content_by_name, feed.name));
        return ((DataSyncRequestHandler) requestManager)
                .executeRequest(requestReal);
    }

    /* =======================================================================
     * Adding / Publishing Files
     * =======================================================================*/

    public SyncResult addContent(Feed feed, FileContent item) {
        // Adds an existing item to the feed through a PutFeedFilesMetadataRequest holding only
        // that item. A read-only feed fails before anything else is checked.
        if (!feed.isWritable())
            return SyncResult.FAILED;

        String feedHash = feed.getHash();
        // An item whose hash the feed already has is rejected with a toast naming the item and the
        // feed, and nothing is queued.
        if (feed.hasFile(item.hash)) {
            DataSyncUtils.showToast(DataSyncUtils.getLocalizedString(
                    R.string.filename_already_exists_toast, item.name,
                    feed.name));
            return SyncResult.FAILED;
        }

        // The change is stamped with the current coordinated time in milliseconds, whereas
        // removeFiles uses TimeUtils.getCurrentTime().
        CoordinatedTime creationTime = new CoordinatedTime();
        long timeAsLong = creationTime.getMilliseconds();
        ContentFeedChange change = new ContentFeedChange(feed, item);
        change.type = FeedChange.ChangeType.ADD_CONTENT;
        change.setTimestamp(timeAsLong);
        ContentRequest content = new ContentRequest(feed, change, item.name);

        // When OfflinePublisher.isConnected reports true, the change is stored with the offline
        // publisher instead of being sent, and the result is OFFLINE.
        if (OfflinePublisher.isConnected(feed)) {
            OfflinePublisher.getInstance().store(content);
            MessageSender.sendMessage(feed.uid,
                    DataSyncUtils.getLocalizedString(R.string.mn_publish_offline,
                    item.getFileName()),
                    DataSyncUtils.getLocalizedString(R.string.mn_publish_offline_msg,
                    item.getFileName(), feedHash));
            return SyncResult.OFFLINE;
        }

        ApiRequest req = new PutFeedFilesMetadataRequest(feed,
                Collections.singletonList(item));
        req.addOfflineRequest(content);

        Request requestReal = req.createRequest();

        // Execute request
        if (!queueRequest(item.getHash(), item.getFileName(),
                TransferTask.TransferType.UPLOAD, feed.uid, requestReal)) {
            // The request is registered under the item's hash and file name as an upload. A
            // refusal returns FAILED without any notification.
            Log.w(TAG, "Cannot get file, operation already pending");
            return SyncResult.FAILED;
        } else {
            Log.d(TAG,
                    "Mission file association publish request created for: "
                            + req);
        }

        MessageSender.sendMessage(feed.uid,
                DataSyncUtils.getLocalizedString(R.string.mn_publishing_content, feed.name),
                DataSyncUtils.getLocalizedString(R.string.mn_publishing_files, 1, feedHash));
        ((DataSyncRequestHandler) requestManager).executeRequest(requestReal);

        // SUCCESS means the request was handed to executeRequest; that call's return value is not
        // checked.
        return SyncResult.SUCCESS;
    }

    /**
     * Publishing runs in a PublishDataPackageTask started here, so this method returns SUCCESS at
     * once. toDelete is removed only in the task's onPublished callback, using the feed passed to
     * that callback, and an empty toDelete makes that removal a no-op SUCCESS.
     */
    public SyncResult publishPackage(Feed feed, File file,
            final List<FileContent> toDelete) {
        PublishDataPackageTask task = new PublishDataPackageTask(feed, file,
                new PublishDataPackageTask.Callback() {
                    @Override
                    public void onPublished(Feed feed, File file,
                            MissionPackageManifest manifest) {
                        removeContent(feed, toDelete, true);
                    }
                });
        task.start();
        return SyncResult.SUCCESS;
    }

    public SyncResult publishResource(Feed feed, ResourceFile rf,
            String hash) {
        // Pairs the resource with its hash and hands both to publishMissionFile.
        return publishMissionFile(feed, new ResourceRef(hash, rf));
    }

    /**
     * Uploads one resource. It fails on a read-only feed or an empty hash, marks a supported
     * attachment map item for sync, registers a local file and prompts to import it, and then
     * either stores the content for offline publishing or queues and executes a
     * PutFeedFilesRequest.
     */
    public SyncResult publishMissionFile(Feed feed, ResourceRef res) {
        // Verify this feed is writable
        if (!feed.isWritable())
            return SyncResult.FAILED;

        ResourceFile rf = res.getResource();
        String hash = res.getHash();
        if (FileSystemUtils.isEmpty(hash)) {
            Log.w(TAG, "Empty hash for: " + rf);
            return SyncResult.FAILED;
        }

        String feedHash = feed.getHash();
        File file = new File(rf.b());
        String filename = file.getName();

        // The map item found for the file must pass ClientNames.isSupported before its UID is
        // marked in this feed's sync configuration. For an unsupported item, nothing is updated.
        am item = DataSyncUtils.findAttachmentMapItem(file);
        if (ClientNames.isSupported(item))
            DataSyncUtils.getSyncConfig()
                    .updateItem(feed, item.getUID(), true);

        ContentRequest content = res.toContentRequest(feed);

        // Local file that needs to be imported, assign file object
        // and prompt user to import it
        if (FileSystemUtils.isFile(file)) {
            // A new feed item built from the content request's uid gets the local file and is
            // passed to feed.d before the import prompt. The prompt appears only while that item
            // still needs import.
            FileContent feedItem = Feed.createItem(content.uid);
            feedItem.setLocalFile(file);
            feed.d(feedItem);
            showImportPrompt(feed, feedItem);
        }

        // Create request
        ApiRequest req = new PutFeedFilesRequest(feed,
                Collections.singletonList(rf));
        req.addOfflineRequest(content);

        // Queue request for offline publishing later
        if (OfflinePublisher.isConnected(feed)) {
            OfflinePublisher.getInstance().store(content);
            MessageSender.sendMessage(feed.uid,
                    DataSyncUtils.getLocalizedString(R.string.mn_publish_offline, filename),
                    DataSyncUtils.getLocalizedString(R.string.mn_publish_offline_msg, filename, feedHash));
            return SyncResult.OFFLINE;
        }

        // Publish file now
        Request requestReal = req.createRequest();
        // The upload is registered under the resource hash and the file name. A refusal returns
        // FAILED with no notification.
        if (!queueRequest(hash, file.getName(),
                TransferTask.TransferType.UPLOAD, feed.uid, requestReal)) {
            Log.w(TAG, "Cannot get file, operation already pending");
            return SyncResult.FAILED;
        } else {
            Log.d(TAG, "Mission file publish request created for: " + req);
        }

        MessageSender
        .sendMessage(
                feed.uid,
                DataSyncUtils.getLocalizedString(R.string.mn_publishing_content, feed.name),
                DataSyncUtils
                .getLocalizedString(R.string.mn_publishing_files, 1, feedHash));
        ((DataSyncRequestHandler) requestManager).executeRequest(requestReal);

        return SyncResult.SUCCESS;
    }

    /**
     * Publish mission file after first checking for name / hash collisions
     * @param feed Feed to publish to
     * @param file File to publish
     * @param rf Resource content/type details
     */
    public SyncResult publishChecked(final Feed feed,
            final String file, final ResourceFile rf) {

        // Compute file hash
        final File localFile = new File(file);
        // The string that vl.b returns for the local file serves as the content hash, both for the
        // collision lookup and for the upload itself.
        final String hash = vl.b(localFile);
        final FileContent hashItem = (FileContent) feed.getContent(hash);
        // The feed already holds identical content. The message names the existing item when its
        // name differs from this file's name. Yes publishes anyway with nothing replaced, No does
        // nothing, and the method returns DEFERRED without waiting for the answer.
        if (hashItem != null) {
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            b.setTitle(DataSyncUtils.getLocalizedString(R.string.publish_file));
            String msg;
            if (!localFile.getName().equals(hashItem.name))
                msg = DataSyncUtils.getLocalizedString(R.string.file_already_exists_as_name,
                        feed.name, hashItem.name);
            else
                msg = DataSyncUtils.getLocalizedString(R.string.file_already_exists,
                        feed.name);
            b.setMessage(msg);
            b.setPositiveButton(DataSyncUtils.getLocalizedString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int w) {
                            publishResolved(feed, file, hash, null, rf);
                        }
                    });
            b.setNegativeButton(DataSyncUtils.getLocalizedString(R.string.no), null);
            b.show();
            return SyncResult.DEFERRED;
        }

        // Check for items with the same name as this file
        FileContent nameItem = null;
        // Finds the first feed file whose name equals this file's name exactly, skipping items
        // with a null name.
        for (FileContent item : feed.getFiles()) {
            if (item.name != null && item.name.equals(localFile.getName())) {
                nameItem = item;
                break;
            }
        }

        final FileContent replaced = nameItem;
        // Replace file passes the existing item so that it is removed after the new upload.
        // Publish both keeps the existing item, and Cancel publishes nothing. Either button's
        // publishResolved result is discarded, and this call returns DEFERRED.
        if (replaced != null) {
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            b.setTitle(DataSyncUtils.getLocalizedString(R.string.publish_file));
            b.setMessage(DataSyncUtils.getLocalizedString(R.string.filename_already_exists,
                    localFile.getName(), feed.name));
            b.setPositiveButton("Replace file",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            publishResolved(feed, file, hash, replaced, rf);
                        }
                    });
            b.setNeutralButton(R.string.publish_both,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            publishResolved(feed, file, hash, null, rf);
                        }
                    });
            b.setNegativeButton(DataSyncUtils.getLocalizedString(R.string.cancel), null);
            b.show();
            return SyncResult.DEFERRED;
        }

        // All clear, publish file
        return publishResolved(feed, file, hash, null, rf);
    }

    /**
     * Publish a mission file after confirming there is no content or filename
     * collision
     * @param feed Feed to publish to
     * @param file File path
     * @param hash File hash
     * @param toReplace the previous item to be replaced
     * @param rf Resource content/type details
     */
    public SyncResult publishResolved(final Feed feed,
            final String file, String hash, final FileContent toReplace, ResourceFile rf) {

        File localFile = new File(file);

        // Use the content handler's type details when none were given
        com.galdetix.android.data.h handler = com.galdetix.android.data.j.b()
                .a(localFile);
        // With no ResourceFile given, one is built from the handler's MIME and content types when
        // the handler for the file is a com.galdetix.android.data.d. Otherwise, a file
        // FileTypeUtils reports as untyped gets a ResourceFile with a null type. If rf is still
        // null after this, the handler query below decides the type.
        if (rf == null && handler instanceof com.galdetix.android.data.d) {
            com.galdetix.android.data.d fileHandler = (com.galdetix.android.data.d) handler;
            rf = new ResourceFile(file, fileHandler.getMIMEType(),
                    fileHandler.getContentType());
        }
        if (rf == null && FileTypeUtils.isUntypedFile(localFile))
            rf = new ResourceFile(file, null);

        // Define list of old files to remove after new upload
        final List<FileContent> toDelete = new ArrayList<FileContent>();
        // At most one item is replaced, and it is removed only after the new upload has been
        // accepted.
        if (toReplace != null) {
            toDelete.add(toReplace);
        }

        // Content type details are already known
        if (rf != null) {
            Log.d(TAG, "Publishing file: " + file
                    + " with specified type: " + rf);
            // Any result other than FAILED, including OFFLINE, counts as accepted and triggers
            // removal of the replaced item.
            SyncResult publishResults = publishResource(feed, rf, hash);
            if (publishResults == SyncResult.FAILED) {
                Log.w(TAG, "Failed to publish : " + file);
                return publishResults;
            } else {
                // After publish success, delete the old versions of the files
                return !toDelete.isEmpty() ? removeContent(feed,
                        toDelete, true) : publishResults;
            }
        }

        Log.d(TAG, "Determining content type for: " + file);

        // Query all content handlers for this file
        final List<S8> types = FileTypeUtils
                .queryHandlers(localFile, true);

        // If there are multiple handlers for this file, let user choose
        if (types.size() > 1) {
            // When several handlers match, a ContentTypeDialog lets the user pick one, and the
            // pick continues in publishWithType. This method then falls through and returns
            // DEFERRED.
            final ContentTypeDialog ctc = new ContentTypeDialog();
            ctc.a(R.string.set_content_type, new Object[0]);
            ctc.b(localFile.getName());
            ctc.setFile(localFile);
            ctc.setTypes(types);
            ctc.setListener(new ContentTypeDialog.Listener() {
                @Override
                public void onContentTypeSelected(String path, S8 ct) {
                    publishWithType(feed, file, hash, ct, toDelete);
                }
            });
            ctc.a(true);
        }

        // There is a single content handler, just publish the file
        else if (types.size() == 1) {
            return publishWithType(feed, file, hash, types.get(0), toDelete);
        }

        // No matching content type
        else {
            // When no handler matches, the file is uploaded with a null type, under the same
            // removal rule as above.
            Log.d(TAG, "Publishing file: " + file + " with no matching type");
            SyncResult publishResults = publishResource(feed,
                    new ResourceFile(file, null), hash);
            if (publishResults == SyncResult.FAILED) {
                Log.w(TAG, "Failed to publish3 : " + file);
                return publishResults;
            } else
                return !toDelete.isEmpty() ? removeContent(feed,
                        toDelete, true) : publishResults;
        }

        return SyncResult.DEFERRED;
    }

    /**
     * Publishes files that have no resource details. Each file gets a null entry so the batch can
     * pair the lists by index; for example, two files produce [null, null], and publishResolved
     * works out the types later.
     */
    public Map<File, SyncResult> publishFiles(Feed feed, List<File> files) {
        List<ResourceFile> rfs = new ArrayList<ResourceFile>();
        for (int i = 0; i < files.size(); i++)
            rfs.add(null);
        return publishFileBatch(feed, files, rfs);
    }

    public Map<File, SyncResult> publishResources(Feed feed,
            List<ResourceFile> resources) {
        Map<File, SyncResult> results = new HashMap<File, SyncResult>();
        // An empty resource list returns an empty map. Otherwise, the files derived from the
        // resources go to publishFileBatch together with the resources, and the map it returns is
        // the result.
        if (FileSystemUtils.isEmpty(resources)) {
            Log.w(TAG, "No files to publish");
            return results;
        }
        List<File> files = new ArrayList<File>();
        for (ResourceFile rf : resources) {
            File file = new File(rf.b());
            files.add(file);
            results.put(file, SyncResult.FAILED);
        }
        return publishFileBatch(feed, files, resources);
    }

    /* =======================================================================
     * Request Listener
     * =======================================================================*/

    @Override
    public void a(Request request, Bundle resultData) {
        // With multipart downloads on, a file download answered with status 206 is not passed on.
        // Instead, its pending entry is removed, its retry count reset, and the request re-created
        // for the next chunk, then re-registered and executed with this object as listener.
        // Example: chunk 0 returns 206, so chunk 1 is requested, and the first response without
        // 206 goes to the handler.
        if ((Boolean) DataSyncPreferences
                .get("datasyncMultipartFileDownload")) {
            ApiRequest apiRequest = ApiRequest.fromRequest(request);
            if (apiRequest instanceof GetFeedFileRequest
                    && resultData.getInt(NetworkOperation.PARAM_STATUSCODE) == 206) {
                // Partial content received, request the next chunk
                ((DataSyncRequestHandler) requestManager)
                        .removePendingOperation(request);
                GetFeedFileRequest fileRequest = (GetFeedFileRequest) apiRequest;
                fileRequest.setRetryCount(0);
                fileRequest.setChunkIndex(fileRequest.getChunkIndex()
                        .intValue() + 1);
                Request nextRequest = fileRequest.createRequest();
                // Both key arguments are the content hash here, whereas downloadFile registered
                // the hash and the file name.
                queueRequest(fileRequest.getDetails().getContentHash(),
                        fileRequest.getDetails().getContentHash(),
                        TransferTask.TransferType.DOWNLOAD,
                        fileRequest.getFeedUID(), nextRequest);
                ((DataSyncRequestHandler) requestManager).executeWithListener(
                        nextRequest, this);
                return;
            }
        }
        // Any other result, and every result while multipart is off, goes to the handler
        // unchanged.
        requestManager.a(request, resultData);
    }

    @Override
    public void b(Request request, Bundle progress) {
        ((DataSyncRequestHandler) requestManager).b(request, progress);
    }

    @Override
    public void a(Request request, RequestManager.a error) {
        // With auto-retry on, a failed file download is re-issued while its retry count is below
        // the configured maximum. Example: with a maximum of 3, counts 0, 1 and 2 each trigger a
        // retry, so the fourth failure reaches the handler. Because a 206 resets the count to 0,
        // the limit applies to each chunk separately.
        if ((Boolean) DataSyncPreferences
                .get("datasyncAutoRetryFailedDownloads")) {
            ApiRequest apiRequest = ApiRequest.fromRequest(request);
            if (apiRequest instanceof GetFeedFileRequest) {
                GetFeedFileRequest fileRequest = (GetFeedFileRequest) apiRequest;
                if (fileRequest.getRetryCount() < ((Integer) DataSyncPreferences
                        .get("datasyncMaxFailedDownloadRetry"))
                                .intValue()) {
                    ((DataSyncRequestHandler) requestManager)
                            .removePendingOperation(request);
                    fileRequest.setRetryCount(fileRequest.getRetryCount() + 1);
                    // Only the retry count changes, so the re-created request asks for the same
                    // chunk again.
                    Request nextRequest = fileRequest.createRequest();
                    queueRequest(fileRequest.getDetails().getContentHash(),
                            fileRequest.getDetails().getContentHash(),
                            TransferTask.TransferType.DOWNLOAD,
                            fileRequest.getFeedUID(), nextRequest);
                    ((DataSyncRequestHandler) requestManager)
                            .executeWithListener(nextRequest, this);
                    return;
                }
            }
        }
        ((DataSyncRequestHandler) requestManager).a(request, error);
    }

    @Override
    public void a(Request request) {
        ((DataSyncRequestHandler) requestManager).a(request);
    }
}
