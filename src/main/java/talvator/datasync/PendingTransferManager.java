package talvator.datasync;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import atak.core.mq;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages download and upload operations for a single feed in the list
 */
public class PendingTransferManager {

    private static final String TAG = "FeedPendingManager";

    private final Context context;
    private final FeedListItem contentSource;
    private final Feed feed;
    private final HandlerContext transferService;

    private final BadgeDrawable downloadIcon, uploadIcon, uploadDownloadIcon;

    public PendingTransferManager(Context context, FeedListItem contentSource) {
        this.context = context;
        this.contentSource = contentSource;
        this.feed = contentSource.getFeed();
        this.transferService = DataSyncUtils.getSyncManager();
        uploadIcon = new BadgeDrawable(context, R.drawable.ic_upload);
        downloadIcon = new BadgeDrawable(context, R.drawable.ic_download);
        uploadDownloadIcon = new BadgeDrawable(context,
                R.drawable.ic_upload_download);
    }

    /**
     * Download all associated feed content
     * If the content is large, we will prompt accordingly first
     *
     * @param skipPrompt Download without prompting the user (ignored if large)
     */
    public void promptDownload(boolean skipPrompt) {
        if (!isIdle() || !DataSyncUtils.checkFeedConnected(feed, false)) {
            return;
        }

        // Grab all of the pending download content objects and their total size
        final List<ChangeData> items = new ArrayList<>();
        // Running total in bytes of every child's reported size, later compared with the
        // large-download threshold and formatted for the prompt.
        long size = 0;
        for (CanDownloadAction v : contentSource.getChildren2()) {
            if (!(v instanceof FeedListItem3))
                continue;
            ChangeData content = ((FeedListItem3) v).getDataItem();
            if (content == null)
                continue;
            items.add(content);
            size += content.getSize();
        }

        // A size exactly equal to the threshold counts as large, so it always gets the warning
        // prompt even when skipPrompt is true.
        final boolean largeDownload = size >= transferService
                .getLargeFileThreshold();
        final String sizeStr = mq.a(size);
        // skipPrompt is honoured only for small downloads; a large total always falls through to
        // the confirmation dialog.
        if (skipPrompt && !largeDownload) {
            Log.d(TAG, "Not prompting, downloading...");
            downloadContent(sizeStr, items);
            return;
        }

        // Prompt the user with the total size of content for them to download
        Log.d(TAG, "Prompting user to download: " + sizeStr);
        DialogBuilder dialog = new DialogBuilder();
        dialog.setTitle(R.string.download_all);
        if (largeDownload) {
            dialog.setIcon(R.drawable.ic_warning);
            dialog.setMessageFormat(R.string.confirm_large_download_msg, sizeStr);
        } else {
            dialog.setIcon(R.drawable.ic_download);
            dialog.setMessageFormat(R.string.download_all_content, sizeStr);
        }

        // The listener captures the list built above, so OK downloads the items seen at prompt
        // time, not a fresh scan of the children.
        dialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadContent(sizeStr, items);
                    }
                });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    private void downloadContent(String size, List<ChangeData> content) {
        // The idle and feed checks are repeated because the feed may have become busy or invalid
        // while the dialog was open.
        if (!isIdle() || !DataSyncUtils.checkFeedConnected(feed, false)) {
            return;
        }

        Log.d(TAG, "download: " + size);
        // An empty list reaches here when no child held a data item; the user gets a toast instead
        // of an empty enqueue.
        if (FileSystemUtils.isEmpty(content)) {
            Log.w(TAG, "No content to download");
            DataSyncUtils.showToastResource(R.string.no_content_available_download);
            return;
        }

        // Download the content collected at the time of prompting
        this.transferService.downloadItems(feed, content, false, true);
        // Refresh follows the enqueue so the list reflects the queued transfer.
        FeedRefresh.refresh(feed);
    }

    /**
     * Prompt the user to upload all pending local content
     *
     * @param promptUser Prompt the user for confirmation
     */
    public void promptUpload(boolean promptUser) {
        // Feed validity is checked before idleness, so an invalid feed returns silently, with no
        // busy toast.
        if (!DataSyncUtils.checkFeedConnected(feed, true))
            return;

        if (!isIdle()) {
            if (promptUser)
                DataSyncUtils.showToastResource(R.string.sync_busy);
            return;
        }

        List<ContentRequest> requests = OfflinePublisher.getInstance()
                .getRequestsForFeed(feed.getUid());
        if (requests.isEmpty())
            return;

        // The non-prompt path skips per-request filtering and size estimation and enqueues the
        // feed's whole upload set directly.
        if (!promptUser) {
            transferService.enqueueUpload(feed, feed.Y(), true);
            return;
        }

        // Without metadata there is no way to tell which requests are already pending, so the
        // prompt is abandoned.
        OfflineFeedHandler fh = getFeedMetadata();
        if (fh == null)
            return;

        boolean hasPending = false;
        // Each request starts with a flat 512-byte allowance on top of its content; for example, 3
        // requests begin at 1536 bytes.
        long size = requests.size() * 512L;
        for (int i = 0; i < requests.size(); i++) {
            ContentRequest req = requests.get(i);
            // Non-local requests stay in the list and count toward the dialog total, but add only
            // the 512-byte allowance.
            if (!req.isLocal())
                continue;
            if (fh.isPending(req)) {
                // Stepping i back after removal keeps the next element, now shifted into slot i,
                // from being skipped.
                requests.remove(i--);
                hasPending = true;
                continue;
            }

            // Find the size of publish content to upload
            switch (req.type) {
                case COT:
                    size += req.data.length();
                    break;
                case FILE:
                    size += new File(req.data).length();
                    break;
            }
        }

        // If every local request was already pending, the toast says so rather than reporting that
        // nothing is left to upload.
        if (requests.isEmpty()) {
            DataSyncUtils.showToastResource(
                    hasPending ? R.string.already_upload : R.string.no_upload);
            return;
        }

        DialogBuilder dialog = new DialogBuilder();
        dialog.setTitle(R.string.upload_all);
        dialog.setIcon(R.drawable.ic_upload);
        dialog.setMessageFormat(R.string.upload_all_content, requests.size(),
                mq.a(size));
        dialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming re-enters with promptUser false, which re-checks feed and
                        // idleness before enqueueing the upload.
                        promptUpload(false);
                    }
                });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * Check if there is no pending publish or download activity for this feed
     *
     * @return True if we can safely perform operations on this feed
     */
    public boolean isIdle() {
        // This cast requires the shared handler context to be a PublishQueue; any other
        // implementation throws ClassCastException.
        PublishQueue queue = (PublishQueue) transferService;
        // Busy is checked for feed and change downloads keyed by k0, and for the feed-list
        // download keyed by g0.
        return !queue.isBusy(feed.getUid(), TransferTask.TransferType.DOWNLOAD.toString(),
                "getFeed")
                && !queue.isBusy(feed.getUid(), TransferTask.TransferType.DOWNLOAD.toString(),
                        "getChanges")
                && !queue.isBusy(feed.getServerUrl(), TransferTask.TransferType.DOWNLOAD.toString(),
                        "getFeeds");
    }

    /**
     * Get the amount of pending upload requests
     *
     * @return Number of pending uploads
     */
    public int getUploadCount() {
        return OfflinePublisher.getInstance().countForFeed(feed.getUid());
    }

    /**
     * Get the amount of pending download content
     *
     * @return Number of pending downloads
     */
    public int getDownloadCount() {
        return feed.getMissingCount();
    }

    /**
     * Get the text summary of content that needs to be transferred
     * e.g. 10 downloads, 6 uploads
     *
     * @return Pending transfer summary text
     */
    public String getPendingSummary() {
        int downloads = getDownloadCount();
        int uploads = getUploadCount();
        StringBuilder result = new StringBuilder();
        // Either part is left out when its count is zero, so with no pending work the result is an
        // empty string.
        if (downloads > 0)
            result.append(
                    context.getString(R.string.number_downloads, downloads));
        if (uploads > 0) {
            if (result.length() > 0)
                result.append(", ");
            result.append(
                    context.getString(R.string.number_uploads, uploads));
        }
        return result.toString();
    }

    /**
     * Combined publish/download drawable with count used for the feed icon
     *
     * @return Publish/download drawable
     */
    public Drawable getIcon() {
        int downloads = getDownloadCount();
        int uploads = getUploadCount();
        // With both kinds pending, the combined icon shows their sum; for example, 4 downloads
        // plus 2 uploads shows 6.
        if (uploads > 0 && downloads > 0) {
            uploadDownloadIcon.setCount(uploads + downloads);
            return uploadDownloadIcon;
        }
        if (uploads > 0) {
            uploadIcon.setCount(uploads);
            return uploadIcon;
        }
        // This is also the fallback when both counts are zero, so a download icon with a count of
        // 0 is returned.
        downloadIcon.setCount(downloads);
        return downloadIcon;
    }

    /**
     * Get feed metadata for this feed
     * May be null
     *
     * @return Feed metadata
     */
    public OfflineFeedHandler getFeedMetadata() {
        return FeedRepository.getInstance().getFeedState(feed.getUid());
    }

    /**
     * Get text describing pending feed content
     *
     * @return Pending feed content
     */
    public String getPendingText() {
        int downloads = getDownloadCount();
        int uploads = getUploadCount();
        // The generic "content" wording is used when both kinds are pending and also when neither
        // is.
        int stringRsrc = R.string.content;
        if (downloads > 0 && uploads == 0)
            stringRsrc = R.string.downloads;
        else if (uploads > 0 && downloads == 0)
            stringRsrc = R.string.uploads;
        return context.getString(R.string.pending_content,
                context.getString(stringRsrc));
    }

    /**
     * Get total amount of pending actions (upload/download requests)
     *
     * @return Total amount of pending upload/download actions
     */
    public int getPendingCount() {
        return getDownloadCount() + getUploadCount();
    }
}
