/*
 * Builds like any EntryBase, from the receiver, feed and change.
 */
package talvator.datasync;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;

/**
 * Timeline entry for a change that has no more specific entry type; opening it shows the change
 * details
 */
public class TimelineFallbackEntry extends EntryBase {

    public TimelineFallbackEntry(TimelineReceiver receiver, Feed feed,
            FeedChange change) {
        super(receiver, feed, change);
    }

    @Override
    public void refresh() {
        // Refresh hands performAction the view_details string resource instead of redrawing
        // anything itself; everything else is EntryBase's behavior.
        performAction(R.string.view_details);
    }
}
