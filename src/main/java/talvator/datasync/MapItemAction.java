/*
 * Abstract list item for a single ChangeData of a feed, keeping the change and the inherited feed
 * under separate names. Delete goes to the change, it is a container only once downloaded, and its
 * count is 0 when the feed holds no content for its uid.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;

public abstract class MapItemAction extends FeedListItem4 {

    protected final ChangeData item;
    /** The item's feed (subclasses may hide {@code feed}) */
    protected final Feed missionFeed;

    protected MapItemAction(ChangeData item) {
        super(item);
        this.item = item;
        // Copies the feed field after the superclass constructor has run, so subclasses that hide
        // feed can still reach it.
        this.missionFeed = feed;
    }

    @Override
    public ChangeData getTypedModel() {
        return item;
    }

    public boolean delete() {
        return item.delete();
    }

    @Override
    public boolean isContainer() {
        // An item that has not been downloaded is never a container.
        return super.isContainer() && item.isDownloaded();
    }

    @Override
    public int getCount() {
        // Content this feed does not hold counts as 0 items.
        if (!feed.hasContent(getUID()))
            return 0;
        return super.getCount();
    }
}
