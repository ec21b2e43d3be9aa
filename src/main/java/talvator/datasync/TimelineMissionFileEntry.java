/*
 * Timeline entry for a file attached to a mission, showing its download state and file actions.
 * The constructor keeps the change content as missionFile only when it is file content; otherwise
 * missionFile stays null and the null-checked methods return null or false. As a transfer listener
 * it records the downloading flag and progress from transfer callbacks and asks the last bound
 * adapter to redraw. bind then shows progress, a tap-to-download prompt or a missing message, and
 * isReady also needs the file downloaded.
 */
package talvator.datasync;

import android.text.Html;
import android.view.MenuItem;
import android.view.View;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.timeline.TimelineAdapter;
import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.coords.GeoBounds;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.MutableGeoBounds;

import java.util.Set;

/**
 * File attached to a mission timeline entry
 */
public abstract class TimelineMissionFileEntry extends TimelineImageEntry
        implements com.galdetix.android.maps.z, TransferTask.TransferListener {

    private static final String TAG = "TimelineMissionFileEntry";

    /**
     * Null when the change content is not file content.
     */
    protected com.galdetix.android.missionapi.model.json.FileContent missionFile;

    /**
     * Set by the transfer callbacks, or by bind when it finds a running task; bind reads it to
     * choose the progress view.
     */
    private boolean downloading = false;
    private int downloadProgress = 0;
    /**
     * Taken from the last bound holder so callbacks can refresh the list; null until the first
     * bind.
     */
    private TimelineAdapter adapter;

    public TimelineMissionFileEntry(TimelineReceiver receiver,
                                    Feed feed, FeedChange cot) {
        super(receiver, feed, cot);

        ChangeData content = cot.getContent();
        if (!(content instanceof com.galdetix.android.missionapi.model.json.FileContent)) {
            Log.w(TAG, "onClick no file");
            return;
        }

        missionFile = (com.galdetix.android.missionapi.model.json.FileContent) content;
    }

    @Override
    public boolean isReady() {
        return super.isReady() && isDownloaded();
    }

    public com.galdetix.android.missionapi.model.json.FileContent getMissionFile() {
        return missionFile;
    }

    @Override
    public void onStart(TransferTask download) {
        downloading = true;
        downloadProgress = 0;
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onResponse(TransferTask download,
                                   com.galdetix.android.http.rest.a status) {
        downloading = true;
        // Progress is whatever status.c() returns, shown as is by bind.
        downloadProgress = status.c();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onFinish(TransferTask download) {
        // Progress is kept, but bind stops showing it once downloading is false.
        downloading = false;
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public GeoBounds getBounds(MutableGeoBounds bounds) {
        if (missionFile != null)
            return missionFile.getBounds(bounds);
        return null;
    }

    @Override
    public GeoPoint getPoint(GeoPoint point) {
        // A zero point from the file is treated as no location, the same as null.
        GeoPoint mp = missionFile != null
                ? missionFile.getPoint(point) : null;
        return mp == null || mp.equals(GeoPoint.ZERO_POINT)
                ? null : mp;
    }

    @Override
    public Set<Integer> getVisibleMenuItems() {
        Set<Integer> ret = super.getVisibleMenuItems();
        // The menu options that apply to mission files
        ret.add(R.id.timeline_entry_content_type);
        return ret;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Both handled ids return true to mark the click consumed; any other id goes to the
        // superclass.
        if (menuItem.getItemId() == R.id.timeline_entry_export) {
            MissionExportUtils.exportFile(missionFile);
            return true;
        } else if (menuItem.getItemId()
                == R.id.timeline_entry_content_type) {
            FeedContentTypeDialog dialog =
                    new FeedContentTypeDialog(feed,
                            missionFile);
            dialog.show();
            return true;
        }
        return super.onMenuItemClick(menuItem);
    }

    @Override
    public void bind(final TimelineEntryViewHolder holder) {
        // Remembered on every bind, so later callbacks notify the most recent list.
        adapter = holder.timelineAdapter;
        // While downloading, shows the progress message and bars and returns before any download
        // prompt.
        if (downloading) {
            holder.setMessage(DataSyncUtils.getLocalizedString(
                    R.string.download_progress,
                    downloadProgress));
            holder.contentProgress.setVisibility(View.VISIBLE);
            holder.downloadProgress.setVisibility(View.VISIBLE);
            holder.downloadProgress.setProgress(downloadProgress);
            return;
        }

        // When the file is already downloaded, the holder is left as it is.
        if (!isDownloaded()) {
            // Show the file download button
            if (missionFile != null
                    && getStatus() != EntryStatus.MISSING) {
                // Check if already downloading and update UI
                String connLabel = feed.getUid();
                // The key joins the feed UID, the DOWNLOAD type and the latest hash, so it finds a
                // transfer already queued for this exact file version.
                String label = TransferTask.buildKey(connLabel,
                        TransferTask.TransferType.DOWNLOAD.toString(), getLatestHash());
                TransferTask task = ((PublishQueue) DataSyncUtils
                        .getSyncManager()).findTask(label);
                // A found task marks this entry downloading, copies its progress, subscribes for
                // updates and rebinds once; the nested call takes the downloading branch and
                // returns, so it does not recurse further.
                if (task != null) {
                    downloading = true;
                    downloadProgress = task.getProgress();
                    task.addListener(this);
                    bind(holder);
                    return;
                }
                // The message is the localized prompt, a colon and the formatted file size,
                // rendered through Html.fromHtml.
                StringBuilder message = new StringBuilder(DataSyncUtils.getLocalizedString(
                        R.string.tap_to_download_file));
                message.append(": ").append(DataSyncUtils.formatBytes(
                        missionFile.getSize()));
                holder.setIconMessage(
                        R.drawable.ic_download,
                        Html.fromHtml(message.toString()));

                // The click listener is replaced on each bind in this state.
                holder.contentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        promptDownload();
                    }
                });
            } else {
                // Shown when there is no file content or the status is MISSING.
                holder.setMessage(DataSyncUtils.getLocalizedString(
                        R.string.missing_content_title));
            }
        }
    }

    public boolean isDownloaded() {
        // Null file content counts as not downloaded.
        return missionFile != null && missionFile.isDownloaded();
    }
}
