/*
 * Timeline entry for a tileset mission file that, once downloaded, has TilesetCaptureTool render a
 * snapshot into a capture file derived from the file's hash. reload enqueues the capture, the
 * prefetch methods report its queue state and size, and bind shows the snapshot, a failure message
 * or the content button.
 */
package talvator.datasync;

import android.view.View;

import atak.core.fj;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.io.File;

public class TimelineTilesetEntry extends TimelineMissionFileEntry {

    private static final String TAG = "TimelineTilesetEntry";

    /**
     * Set from the last enqueue result in reload and read only by bind; it stays set until a later
     * reload succeeds.
     */
    private boolean captureFailed;

    public TimelineTilesetEntry(TimelineReceiver receiver, Feed feed,
            FeedChange missionContent) {
        super(receiver, feed, missionContent);
    }

    /**
     * Null until downloaded; otherwise the expected snapshot path, which may not exist yet.
     */
    private File getOutputFile() {
        if (!isDownloaded())
            return null;

        // Check if screenshot exists
        return FileStore.getCaptureFileForUid(
                missionFile.getHash(), FileStore.CAPTURE_DIR);
    }

    @Override
    public void refresh() {
        // If the entry is AVAILABLE and promptDownload returns true, nothing else runs; otherwise
        // an imported file whose handler supports fj closes the receiver and calls goTo(false).
        if (getStatus() == EntryStatus.AVAILABLE && promptDownload())
            // File downloaded, nothing to do
            return;

        com.galdetix.android.data.h missionDataPackage = missionFile.getContentHandler();
        if (missionFile.isImported()
                && missionDataPackage != null &&
                missionDataPackage.isActionSupported(fj.class)) {
            receiver.closeWithState(true, this);
            ((fj) missionDataPackage).goTo(false);
        }
    }

    @Override
    public boolean reload() {
        if (!isDownloaded())
            return false;
        TilesetCaptureTool cap = receiver.getHierarchyController();
        // enqueue also returns true for a file already queued, and false for a source that is not
        // a regular file, a null output, or an unmatched layer when started at once.
        boolean success = cap.enqueue(
                missionFile.getLocalFile(), getOutputFile());
        captureFailed = !success;
        return success;
    }

    @Override
    public boolean isPrefetchable() {
        // True for as long as the request waits or runs, since the tool keeps the active request
        // in its map.
        return receiver.getHierarchyController().isQueued(
                missionFile.getLocalFile());
    }

    @Override
    public int[] getPrefetchProgress() {
        return receiver.getHierarchyController().getSize(
                missionFile.getLocalFile());
    }

    @Override
    public boolean isReady() {
        // An entry whose snapshot file already exists is never ready.
        return super.isReady()
                && !FileSystemUtils.isFile(getOutputFile());
    }

    @Override
    public void bind(TimelineEntryViewHolder holder) {
        if (!isDownloaded()) {
            super.bind(holder);
            return;
        }

        // While the capture is queued or running, bind leaves the holder untouched.
        if (isPrefetchable())
            // Capture still pending
            return;

        if (captureFailed) {
            holder.setMessage(DataSyncUtils.getLocalizedString(
                    R.string.map_snapshot_failed));
            return;
        }

        File outFile = getOutputFile();
        if (FileSystemUtils.isFile(outFile)) {
            // File exists - show screenshot
            holder.setFile(outFile);
        } else {
            // No file - show + icon
            holder.contentButton.setVisibility(View.VISIBLE);
        }
    }
}
