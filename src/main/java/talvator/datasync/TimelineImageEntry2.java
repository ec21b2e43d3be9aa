/*
 * A timeline entry for a feed image file. Opening it broadcasts an image display intent with this
 * file and every downloaded image in the feed. It turns off prefetching, and its reload menu item
 * clears the cached thumbnail.
 */
package talvator.datasync;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.model.json.FileContent;
import com.galdetix.coremap.log.Log;

import java.util.ArrayList;
import java.util.List;

public class TimelineImageEntry2 extends TimelineMissionFileEntry {

    private static final String TAG = "TimelineImageFileEntry";

    public TimelineImageEntry2(TimelineReceiver receiver, Feed feed,
            FeedChange change) {
        super(receiver, feed, change);
    }

    /**
     * The display path runs unless the status is AVAILABLE and promptDownload() returns true; in
     * that case nothing more happens here.
     */
    @Override
    public void refresh() {
        // Nothing to do when the entry is already available and loaded
        if (getStatus() != EntryStatus.AVAILABLE || !promptDownload()) {
            if (missionFile != null && missionFile.isDownloaded()) {
                List<FileContent> imageFiles = feed.getFiles();
                // imageURIs holds the local file URIs of every downloaded image in the feed, in
                // feed order, and imageURI picks out this entry's file among them.
                List<String> stringUris = new ArrayList<>();
                for (FileContent mf : imageFiles) {
                    if (mf.isImage() && mf.isDownloaded()) {
                        stringUris.add(Uri.fromFile(mf.getLocalFile()).toString());
                    }
                }
                AtakBroadcast.a().a(
                        new Intent("com.galdetix.maps.images.DISPLAY")
                                .putExtra("imageURI",
                                        Uri.fromFile(missionFile.getLocalFile())
                                                .toString())
                                .putExtra("imageURIs",
                                        stringUris.toArray(new String[0])));
            } else {
                // Without a downloaded local file, it falls back to the details action and shows a
                // failure toast.
                Log.w(TAG, "onClick not handled");
                performAction(R.string.view_details);
                DataSyncUtils.showToastResource(R.string.timeline_failed_to_open);
            }
        }
    }

    @Override
    public boolean reload() {
        // Succeeds only when the file is already downloaded; nothing is fetched here.
        if (missionFile == null || !missionFile.isDownloaded()) {
            Log.w(TAG, "cache no file");
            return false;
        }
        return true;
    }

    @Override
    public boolean isPrefetchable() {
        return false;
    }

    @Override
    public int[] getPrefetchProgress() {
        return null;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The reload item removes the cached thumbnail of the local file and returns that result.
        // Other items are passed to the superclass.
        if (item.getItemId() == R.id.timeline_entry_reload) {
            return CachePaths.removeThumbnail(missionFile.getLocalFile());
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void bind(TimelineEntryViewHolder t) {
        // A downloaded file is bound to the view directly; otherwise the superclass decides what
        // is shown.
        if (missionFile != null && missionFile.isDownloaded())
            t.setFile(missionFile.getLocalFile());
        else
            super.bind(t);
    }

}
