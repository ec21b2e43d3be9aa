/*
 * Behaves exactly as TimelineFallbackEntry, refresh through view_details included; its own type is
 * the only difference.
 */
package talvator.datasync;

import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;

/**
 * Timeline entry for content that was removed from the feed
 */
public class TimelineRemoveEntry extends TimelineFallbackEntry {

    public TimelineRemoveEntry(TimelineReceiver receiver, Feed feed,
            FeedChange change) {
        super(receiver, feed, change);
    }
}
