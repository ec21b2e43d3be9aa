/*
 * Base for timeline entries that carry no content of their own. For each method it overrides, it
 * gives a fixed answer: null for text, icon path, creator, feed and hash, 0 for the icon resource,
 * -1 for the timestamp, an OK status, and empty bind, refresh and action handlers. Subclasses
 * override only what differs.
 */
package talvator.datasync;

import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.missionapi.model.json.Feed;

/**
 * Stripped-down timeline entry where almost all of the inherited methods
 * return fixed values
 */
public abstract class TimelineItem extends TimelineEntry {

    public TimelineItem(TimelineReceiver timelineReceiver) {
        super(timelineReceiver);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getIconPath() {
        return null;
    }

    @Override
    public int getIconResource() {
        // 0 is never a valid Android resource ID, so no icon resource is named.
        return 0;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public long getTimestamp() {
        return -1;
    }

    @Override
    public void bind(TimelineEntryViewHolder holder) {
    }

    @Override
    public EntryStatus getStatus() {
        return EntryStatus.OK;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void performAction(int which) {
    }

    @Override
    public boolean matchesSearch(String query) {
        return false; // Items without titles or labels should never be shown when filtering
    }

    /**
     * Swipeable and deletable return true while isPending and isSyncable return false; a subclass
     * that must not be removed has to override both.
     */
    @Override
    public boolean isSwipeable() {
        return true;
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
    public String getCreator() {
        return null;
    }

    @Override
    public Feed getFeed() {
        return null;
    }

    @Override
    public String getLatestHash() {
        return null;
    }
}
