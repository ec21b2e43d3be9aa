/*
 * Timeline entry for a mission file whose content is shown as a map snapshot stored under the
 * item's UID in the capture directory. When no snapshot exists, the entry asks the receiver's sync
 * controller to capture one. It reports prefetch state and progress from that controller by the
 * latest hash and binds a placeholder that retries on click. Once the snapshot exists, binding
 * shows it, and refresh casts the content handler to fj and calls goTo(false).
 */
package talvator.datasync;

import android.view.View;

import atak.core.fj;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.model.json.FileContent;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.io.File;

public class TimelineOverlayFileEntry extends TimelineMissionFileEntry implements Actionable {

    private final static String LOG_TAG = "TimelineOverlayFileEntry";

    public TimelineOverlayFileEntry(TimelineReceiver rx, Feed feed, FeedChange change) {
        super(rx, feed, change);
    }

    public static File getSnapshotFile(FileContent item) {
        // Returns null for a null item or when no regular file exists at the capture path.
        if(item == null) {
            Log.w(LOG_TAG, "getCurrentScreenCap no map item");
            return null;
        }

        File imgFile = FileStore.getCaptureFileForUid(item.getUid(), FileStore.CAPTURE_DIR);
        if(!FileSystemUtils.isFile(imgFile)) {
            Log.d(LOG_TAG, "getCurrentScreenCap no file");
            return null;
        }

        Log.d(LOG_TAG, "getCurrentScreenCap: " + imgFile.getAbsolutePath());
        return imgFile;
    }

    @Override
    public void refresh() {

        // promptDownload is only called when the status is AVAILABLE; the snapshot logic runs
        // unless that call returns true.
        if (getStatus() != EntryStatus.AVAILABLE || !promptDownload()) {

            FileContent mapItem = missionFile;
            if(mapItem != null) {
                File imgFile = getSnapshotFile(mapItem);
                com.galdetix.android.data.h item = mapItem.getContentHandler();
                // A missing snapshot triggers a new capture instead of opening anything.
                if(!FileSystemUtils.isFile(imgFile))
                    reload();
                else if (mapItem.isDownloaded()
                    && item != null
                    && item.isActionSupported(fj.class)) {
                    receiver.closeWithState(true, this);
                    ((fj) item).goTo(false);
                } else {
                    Log.w(LOG_TAG, "onClick failed to open: " + this);
                    DataSyncUtils.showToastResource(R.string.timeline_failed_to_open);
                }
            }

        }
    }

    @Override
    public boolean reload() {
        return missionFile != null && receiver.getSyncController().capture(this);
    }

    @Override
    public boolean isPrefetchable() {

        return receiver.getSyncController().isQueued(getLatestHash());
    }

    @Override
    public int[] getPrefetchProgress() {

        return receiver.getSyncController().getCaptureSize(getLatestHash());
    }

    @Override
    public boolean isReady() {
        if (!super.isReady())
            return false;

        File imgFile = getSnapshotFile(missionFile);
        // Beyond the base check, the entry is ready when no snapshot file exists or isMissing
        // reports the existing one as missing.
        return imgFile == null || isMissing(imgFile);
    }

    @Override
    public void bind(TimelineEntryViewHolder holder) {
        if(missionFile != null && missionFile.isDownloaded()) {
            // While a capture for the latest hash is queued, binding stops here and leaves the
            // holder untouched.
            if (isPrefetchable())
                return;
            final File imgFile = getSnapshotFile(missionFile);
            // Without a snapshot, the holder shows the snapshot icon and label, and a click reruns
            // refresh, which requests a capture.
            if(!FileSystemUtils.isFile(imgFile)) {
                        holder.setIconMessage(R.drawable.ic_menu_mapsnapshot,
                        DataSyncUtils.getLocalizedString(R.string.map_snapshot_label));
                holder.contentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refresh();
                    }
                });
            } else {
                holder.setFile(imgFile);
            }
        } else {
            super.bind(holder);
        }
    }
}
