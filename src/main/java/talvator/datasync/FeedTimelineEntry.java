/*
 * A timeline row that marks the edge of the loaded timeline rather than a dated item. It holds an
 * optional feed and reports fixed values for title, icon, creator, status and hash. Its view shows
 * one button, and the button's text and action depend on three things: whether the receiver's
 * entry adapter has a filter, whether it shows all feeds, and whether the mission adapter has
 * pending changes.
 */
package talvator.datasync;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.timeline.TimelineMissionAdapter;
import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

public class FeedTimelineEntry extends TimelineEntry {

    /**
     * May be null, in which case createView falls back to the generic end text.
     */
    private final Feed feed;

    public FeedTimelineEntry(TimelineReceiver receiver, Feed feed) {
        super(receiver);
        this.feed = feed;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public Feed getFeed() {
        return feed;
    }

    @Override
    public int getIconResource() {
        return 0;
    }

    @Override
    public String getIconPath() {
        return null;
    }

    @Override
    public boolean isPending() {
        return false;
    }

    @Override
    public boolean isDeletable() {
        return true;
    }

    @Override
    public boolean isSyncable() {
        return false;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public EntryStatus getStatus() {
        return EntryStatus.OK;
    }

    @Override
    public String getCreator() {
        return null;
    }

    @Override
    public long getTimestamp() {
        // This is the largest possible long, so no real entry's timestamp can exceed it.
        return Long.MAX_VALUE;
    }

    @Override
    public void bind(TimelineEntryViewHolder holder) {
    }

    @Override
    public View createView(View v, ViewGroup parent) {
        Log.d("TimelineEntry", "inflate: " + this);
        // The passed-in view v is ignored, and a fresh extra row is inflated on each call.
        View ret = DataSyncUtils.inflateViewInGroup (
                R.layout.datasync_timeline_row_extra, parent);
        final Button extraBtn = ret.findViewById(R.id.datasync_timeline_item_extraBtn);
        // The button is made visible here because only the last branch below hides it again.
        extraBtn.setVisibility(View.VISIBLE);
        TimelineMissionAdapter missionAdapter = receiver.getMissionAdapter();
        TextView beginning = ret.findViewById(R.id.datasync_timeline_item_extraBeginning);
        // While a filter is active, the button reloads the entry adapter instead of offering feeds
        // or missions, and the beginning text stays hidden.
        if (receiver.getEntryAdapter().hasFilter()) {
            // Can still load more entries
            beginning.setVisibility(View.GONE);
            extraBtn.setText(R.string.timeline_load_more);
            extraBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    receiver.getEntryAdapter().reload();
                }
            });
        } else {
            // Have just scrolled to the beginning of the timeline
            beginning.setVisibility(View.VISIBLE);
            // The feed name is used only when the feed exists and its name is non-empty. Otherwise
            // the unnamed end text is shown.
            if (feed != null && !FileSystemUtils.isEmpty(feed.getName()))
                beginning.setText(DataSyncUtils.getLocalizedString(
                        R.string.timeline_end_name, feed.getName()));
            else
                beginning.setText(DataSyncUtils.getLocalizedString(R.string.timeline_end));
            // The checks run in order. Widening to all feeds comes before joining missions, so the
            // join button appears only once all feeds are shown.
            if (!receiver.getEntryAdapter().isShowingAllFeeds()) {
                // Load all feeds onto timeline
                extraBtn.setText(R.string.timeline_load_more_missions);
                extraBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FeedRefresh.showAllFeeds(true);
                    }
                });
            } else if (missionAdapter.hasPendingChanges()) {
                // There are un-joined missions
                extraBtn.setText(missionAdapter.getCount() <= 1
                        ? R.string.timeline_join_mission
                        : R.string.timeline_join_another_mission);
                // The label set above uses the single-mission text for a count of 0 or 1 and the
                // another-mission text from 2 up. For example, 3 missions give the join-another
                // label. The click hands joining to the receiver.
                extraBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        receiver.joinMission();
                    }
                });
            } else {
                // There aren't any missions to join
                extraBtn.setText(R.string.timeline_end);
                extraBtn.setOnClickListener(null);
                // With nothing left to load or join, only the beginning text stays visible in this
                // row.
                extraBtn.setVisibility(View.GONE);
            }
        }
        return ret;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean isSwipeable() {
        return true;
    }

    @Override
    public boolean matchesSearch(String filter) {
        // Reports no match for every filter string.
        return false;
    }

    @Override
    public void performAction(int actionId) {
    }

    @Override
    public String getLatestHash() {
        return null;
    }
}
