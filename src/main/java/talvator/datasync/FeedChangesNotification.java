/*
 * Adds the parsed list of changes to the event and feed held by CotFeedChange; the list is stored
 * and returned as given, without a copy.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.coremap.cot.event.CotEvent;

import java.util.List;

/**
 * CoT notification that a feed changed, with the changes it carries
 */
public class FeedChangesNotification extends CotFeedChange {

    private final List<FeedChange> changes;

    public FeedChangesNotification(CotEvent event, Feed feed, List<FeedChange> changes) {
        super(event, feed);
        this.changes = changes;
    }

    public List<FeedChange> getChanges() {
        return changes;
    }
}
