/*
 * Timeline entry that handles a CREATE_MISSION change by opening its feed directly, unless the
 * receiver is already showing a feed with the same UID. Every other case falls back to the
 * parent's refresh. The status is fixed at OK whatever the change holds.
 */
package talvator.datasync;

import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

public class TimelineConfigEntry extends TimelineFallbackEntry {

    private static final String TAG = "TimelineConfigEntry";

    public TimelineConfigEntry(TimelineReceiver receiver, Feed feed,
            FeedChange change) {
        super(receiver, feed, change);
    }

    @Override
    public void refresh() {
        Feed confFeed = this.getFeed();
        // The default refresh is used when there is no feed, the entry is not deletable, or the
        // change is not CREATE_MISSION.
        if (confFeed == null || !isDeletable()
                || this.change.getChangeType() != FeedChange.ChangeType.CREATE_MISSION) {
            super.refresh();
            return;
        }
        Log.d(TAG, "view mission: " + this);
        Feed f = receiver.getCurrentFeed();
        // Comparing UIDs avoids reopening a feed that is already current.
        if (f != null && FileSystemUtils.isEquals(f.getUid(), confFeed.getUid())) {
            super.refresh();
            return;
        }
        FeedRefresh.openFeedWithOption(confFeed, true);
    }

    @Override
    public EntryStatus getStatus() {
        return EntryStatus.OK;
    }
}
