/*
 * Adds nothing to TimelineFileEntry: it is built the same way, from the receiver, feed and change,
 * and only its type sets it apart.
 */
package talvator.datasync;

import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;

/**
 * Timeline entry for a file attached to another item of the feed
 */
public class TimelineAttachmentEntry extends TimelineFileEntry {

    public TimelineAttachmentEntry(TimelineReceiver receiver, Feed feed,
            FeedChange change) {
        super(receiver, feed, change);
    }
}
