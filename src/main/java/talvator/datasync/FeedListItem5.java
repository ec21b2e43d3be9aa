/*
 * Hierarchy list entry for one Feed, passing title, uid, icon, description, unread count, size and
 * visibility through to the feed. Its children are built from the feed's contents: each change is
 * mapped to a MapItemAction subclass by its content type, sorted and handed to updateChildren when
 * the refresher runs. Separately, download support lists each not-yet-downloaded change of a
 * subscribed feed as a leaf FeedDataItem. Export calls are forwarded only when the feed implements
 * Exportable.
 */
package talvator.datasync;

import android.graphics.drawable.Drawable;

import atak.core.anw;
import atak.core.fd;
import atak.core.fi;
import atak.core.fo;
import atak.core.fz;

import com.galdetix.android.hierarchy.HierarchyListItem;
import com.galdetix.android.importexport.ExportFilters;
import com.galdetix.android.importexport.Exportable;
import com.galdetix.android.importexport.FormatNotSupportedException;
import com.galdetix.android.missionapi.interfaces.Unread;
import com.galdetix.android.missionapi.model.json.Feed;

import java.util.ArrayList;
import java.util.List;

public class FeedListItem5
        extends
        fz
        implements
        SortableItem,
        fo,
        Unread,
        CanDownloadAction,
        fi {

    protected final Feed feed;
    /**
     * Each refresh rebuilds the children and then sleeps one second, so one run takes at least a
     * second after the rebuild.
     */
    private final anw refresher = new anw(
            "FeedListItem-refresh",
            new Runnable() {
                @Override
                public void run() {
                    rebuildChildren();
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ignored) {
                    }
                }
            });

    public FeedListItem5(Feed feed) {
        this.feed = feed;
        asyncRefresh = true;
        reusable = true;
    }

    private void rebuildChildren() {
        // Build new sorted set of children
        List<com.galdetix.android.hierarchy.d> children = new ArrayList<>();
        List<ChangeData> changes = feed.getContents();
        // Empty contents give an empty list, so updateChildren clears the children rather than
        // keeping old ones.
        if (!changes.isEmpty()) {
            for (ChangeData change : changes) {
                MapItemAction li = toListItem(change);
                // Changes of a type toListItem does not map come back null and are dropped.
                if (li != null) {
                    children.add(li);
                }
            }
        }

        // Sorting happens before updateChildren, which receives the list already in order.
        sortItems(children);

        updateChildren(children);
    }

    /**
     * True if the download of any not-yet-downloaded change was queued. False when there are none,
     * which always holds for an unsubscribed feed.
     */
    @Override
    public boolean download() {
        boolean queued = false;
        for (CanDownloadAction change : getChildren2()) {
            // The non-short-circuit |= makes every child's download run even after one has
            // returned true.
            queued |= change.download();
        }
        return queued;
    }

    @Override
    public List<CanDownloadAction> getChildren2() {
        List<CanDownloadAction> items = new ArrayList<>();
        // Unsubscribed feeds offer nothing to download, which is why download() then returns
        // false.
        if (feed.isSubscribed()) {
            for (ChangeData change : feed.getChanges()) {
                if (!change.isDownloaded()) {
                    items.add(new FeedDataItem(
                            change));
                }
            }
        }

        return items;
    }

    protected MapItemAction toListItem(ChangeData change) {
        // The checks run in order and the first matching type decides the item class.
        if (change instanceof com.galdetix.android.missionapi.model.json.MapItemContent) {
            return new FeedMapItemAction(
                    (com.galdetix.android.missionapi.model.json.MapItemContent) change);
        } else if (change instanceof com.galdetix.android.missionapi.model.json.FileContent) {
            return new FeedItem(
                    (com.galdetix.android.missionapi.model.json.FileContent) change);
        } else if (change instanceof ExternalDataItem) {
            return new ContentItemWrapper(
                    (ExternalDataItem) change);
        } else if (change instanceof ContentData) {
            return new MissionFeedItem(
                    (ContentData) change);
        }
        return null;
    }

    public Feed getFeed() {
        return feed;
    }

    public Feed getUserFeed() {
        return feed;
    }

    @Override
    public <T extends fd> T getAction(Class<T> clazz) {
        // The fi action is hidden for feeds that cannot be exported; every other action goes to
        // the superclass.
        if (fi.class.equals(clazz)
                && !(feed instanceof Exportable)) {
            return null;
        }
        return super.getAction(clazz);
    }

    @Override
    public int getDescendantCount() {
            return 0;
    }

    @Override
    public String getDescription() {
        return feed.buildDescription();
    }

    @Override
    public Drawable getIconDrawable() {
        return feed.getIcon();
    }

    @Override
    public String getTitle() {
        return feed.getName();
    }

    @Override
    public String getUID() {
        return feed.getUid();
    }

    @Override
    public int getUnreadCount() {
        return feed.getUnreadTotal();
    }

    @Override
    public Object getUserObject() {
        return getUserFeed();
    }

    public boolean hideIfEmpty() {
        return false;
    }

    @Override
    public boolean isSupported(Class<?> target) {
        return feed instanceof Exportable
                && ((Exportable) feed).isSupported(target);
    }

    @Override
    public boolean isVisible() {
        return feed.isVisible();
    }

    @Override
    public long getSize() {
        return feed.getContentSize();
    }

    @Override
    public String getSizeText() {
        return feed.getSizeText();
    }

    protected void refreshImpl() {
        refresher.a();
    }

    @Override
    public int getChildCount2() {
        // Subscribed feeds report their missing-item count; unsubscribed ones report 1.
        return feed.isSubscribed() ? feed.getMissingCount() : 1;
    }

    @Override
    public boolean setVisible(boolean visible) {
        // The feed is written only when the value differs, and the result tells whether anything
        // changed.
        if (visible != feed.isVisible()) {
            feed.setVisible(visible);
            return true;
        }
        return false;
    }

    @Override
    public Object toObjectOf(Class<?> clazz, ExportFilters filters)
            throws FormatNotSupportedException {
        // A non-exportable feed yields null rather than throwing.
        if (feed instanceof Exportable) {
            return ((Exportable) feed).toObjectOf(clazz, filters);
        }
        return null;
    }

    /**
     * Leaf download entry for one change; download goes to the change itself, and it always
     * reports no children and a count of 1.
     */
    protected static class FeedDataItem
            implements
            CanDownloadAction {

        protected final ChangeData item;

        public FeedDataItem(ChangeData item) {
            this.item = item;
        }

        @Override
        public boolean download() {
            return ((com.galdetix.android.missionapi.model.json.FeedChange) item).download();
        }

        @Override
        public List<CanDownloadAction> getChildren2() {
            return new ArrayList<>();
        }

        @Override
        public int getChildCount2() {
            return 1;
        }
    }
}
