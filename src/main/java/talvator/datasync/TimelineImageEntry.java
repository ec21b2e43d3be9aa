/*
 * Base for timeline entries that show an image, leaving reload, prefetch capability and prefetch
 * progress to subclasses. showPrefetchProgress draws that progress into a row's view holder.
 * isReady reports whether the entry has content with OK or NEW status. The entry's menu gains a
 * reload item whose click reloads the image and then rebuilds the receiver's adapters.
 */
package talvator.datasync;

import android.view.MenuItem;
import android.view.View;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;

import java.io.File;
import java.util.Set;

public abstract class TimelineImageEntry extends EntryBase {

    private static final String TAG = "TimelineImageEntry";

    public TimelineImageEntry(TimelineReceiver timelineReceiver, Feed feed, FeedChange change) {
        super(timelineReceiver, feed, change);
    }

    /**
     * Reload image for this entry.
     *
     * @return True if load was initiated
     */
    public abstract boolean reload();

    /**
     * Test whether this entry can download its files dynamically.
     *
     * @return True if this entry should prefetch files.
     */
    public abstract boolean isPrefetchable();

    /**
     * Fetch prefetch progress (count, total) for this prefetchable file set.
     *
     * @return Progress state, or null if not prefetching
     */
    public abstract int[] getPrefetchProgress();

    /**
     * Acts only for prefetchable entries that have content; otherwise the holder is left
     * untouched. The image is made INVISIBLE rather than GONE, so it keeps its space while the
     * spinner shows.
     */
    public void showPrefetchProgress(TimelineEntryViewHolder viewHolder) {
        if (isPrefetchable() && hasContent()) {
            viewHolder.contentImage.setVisibility(View.INVISIBLE);
            viewHolder.contentButton.setVisibility(View.GONE);
            viewHolder.contentProgress.setVisibility(View.VISIBLE);

            viewHolder.contentMessage.setText(R.string.timeline_prefetch_message2);
            int[] status = getPrefetchProgress();

            // The status array is read as {count, total}, and the bar appears only for a positive
            // total, e.g. {3, 10} shows 3 of 10. A null or zero-total status leaves the bar as it
            // was.
            if (status != null && status[1] > 0) {
                viewHolder.downloadProgress.setVisibility(View.VISIBLE);
                viewHolder.downloadProgress.setProgress(status[0]);
                viewHolder.downloadProgress.setMax(status[1]);
            }
        }
    }

    public boolean isReady() {
        if (!hasContent()) return false;
        EntryStatus status = getStatus();
        // No content, or any other status, means the entry is not ready.
        return status == EntryStatus.OK || status == EntryStatus.NEW;
    }

    protected boolean isMissing(File attachment) {
        return !hasValidSnapshot(attachment);
    }

    @Override
    public Set<Integer> getVisibleMenuItems() {
        // Adds to the set returned by the superclass, so that set must be mutable.
        Set<Integer> menuIdSet = super.getVisibleMenuItems();
        menuIdSet.add(R.id.timeline_entry_reload);
        return menuIdSet;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.timeline_entry_reload) {
            reload();

            // Rebuild adapters
            receiver.refreshAdapters();
            return true;
        }

        return super.onMenuItemClick(item);
    }
}
