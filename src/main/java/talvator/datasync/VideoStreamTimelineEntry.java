/*
 * Shows a timeline entry for a feed change whose content is a map item holding a video stream
 * connection. That connection's UID is mapped to a capture file in the cache directory. Reloading
 * hands the connection to the thumbnail capture service, and export writes a video alias for the
 * same connection. Video streams report no prefetch progress.
 */
package talvator.datasync;

import android.view.MenuItem;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.model.json.MapItemContent;

import gov.tak.api.video.ConnectionEntry;

import java.io.File;

/**
 * Timeline UI for video feed changes
 */
public class VideoStreamTimelineEntry extends TimelineImageEntry {

    private static final String TAG4 = "TimelineVideoStreamEntry";

    public VideoStreamTimelineEntry(TimelineReceiver parent,
                                    Feed f, FeedChange c) {
        super(parent, f, c);
    }

    /**
     * Returns null when the change content carries no connection entry, and callers treat that as
     * having no video file.
     */
    private File getVideoFile() {
        ConnectionEntry conn = getConnectionEntry();
        return conn == null ? null : FileStore.getCaptureFileForUid(
                conn.getUID(), CachePaths.CACHE_DIR);
    }

    /**
     * Only MapItemContent can supply a connection entry. Any other content, including null, gives
     * null because instanceof is false.
     */
    private ConnectionEntry getConnectionEntry() {
        ChangeData len = change.getContent();
        return (len instanceof MapItemContent)
                ? ((MapItemContent) len).getConnectionEntry() : null;
    }

    @Override
    public void refresh() {
        // promptDownload is called only when the status is AVAILABLE. When it returns true, the
        // content is not navigated to.
        if (getStatus() != EntryStatus.AVAILABLE || !promptDownload()) {
            ChangeData len = change.getContent();
            if (len != null)
                len.goTo(false);
        }
    }

    @Override
    public boolean reload() {
        // Returns false when no file can be derived, that is, when there is no connection entry.
        // Otherwise it queues the connection for capture and returns true.
        File dest = getVideoFile();
        if (dest == null)
            return false;

        ConnectionEntry conn = getConnectionEntry();
        VideoThumbnailCapture.getInstance().addConnection(conn);

        return true;
    }

    @Override
    public boolean isPrefetchable() {
        return VideoThumbnailCapture.getInstance().isCapturing(
                getConnectionEntry());
    }

    @Override
    public int[] getPrefetchProgress() {
        // Unable to calculate progress on video streams
        return null;
    }

    @Override
    public boolean isReady() {
        File dest = getVideoFile();
        return super.isReady() && dest != null && !dest.exists();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.timeline_entry_export) {
            File out = MissionExportUtils.exportVideoAlias(getConnectionEntry());
            // Export counts as a success only if a file was returned and exists on disk. On
            // failure, the toast names the entry title instead of a path.
            if (out != null && out.exists()) {
                DataSyncUtils.showToastResource(
                        R.string.content_exported, out);
                return true;
            } else {
                DataSyncUtils.showToastResource(
                        R.string.content_export_failed, getTitle());
                return false;
            }
        } else
            return super.onMenuItemClick(item);
    }

    @Override
    public void bind(TimelineEntryViewHolder vh) {
        // Entries without content fall back to the parent's binding alone.
        if (!hasContent()) {
            super.bind(vh);
            return;
        }

        // Without a running thumbnail capture, attach the file
        // with the video stream display label
        if (!this.isPrefetchable()) {
            File file = getVideoFile();
            if (file != null)
                vh.setFileWithText(file,
                        DataSyncUtils.getLocalizedString(
                                R.string.display_video_stream));
        }
    }
}
