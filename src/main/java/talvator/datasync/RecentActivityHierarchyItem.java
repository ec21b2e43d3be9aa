/*
 * Builds a hierarchy node whose children are the senders returned by MessageSender.getForFeed for
 * one feed UID, which is null when no feed was given. refreshImpl filters the senders through the
 * current filter, sorts them, and tracks the newest timestamp. That timestamp becomes this node's
 * size and the time shown in its description. syncRefresh stores the adapter and filter and
 * refreshes on the calling thread, while the constructor turns on the base class's asynchronous
 * refresh. Each child reports its sender's timestamp as its size, so sorting by size orders by
 * time.
 */
package talvator.datasync;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.BaseAdapter;

import atak.core.fm;
import atak.core.fx;
import atak.core.fz;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.hierarchy.c;
import com.galdetix.android.hierarchy.d;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.locale.LocaleUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Hierarchy list item used to display a list of recent activity for a feed
 */
public class RecentActivityHierarchyItem extends fz
        implements fm, SortableItem {

    private final Feed feed;
    private final String feedUid;
    /**
     * Formatted newest time, set by refreshImpl only when sizeText is non-empty and null
     * otherwise.
     */
    private String lastActivityText;

    // Size is the latest message timestamp
    private long totalSize = 0L;
    private String sizeText;

    public RecentActivityHierarchyItem(Feed feed) {
        this.feed = feed;
        // A null feed leaves feedUid null, which getUID turns into the General node.
        this.feedUid = feed != null ? feed.uid : null;
        super.asyncRefresh = true;
    }

    // Feed-specific recent activity
    public Object getUserObject() {
        return feedUid;
    }

    @Override
    public String getUID() {
        return "RecentActivity-" + (feedUid == null ? "General" : feedUid);
    }

    @Override
    public void dispose() {
    }

    @Override
    public String getTitle() {
        return DataSyncUtils.getLocalizedString(R.string.recent_activity);
    }

    @Override
    public String getDescription() {
        int itemCount = getChildCount();
        // One child gives "1 Item" and any other count gives, for example, "3 Items". A newline
        // and the latest-activity text follow, or sizeText when that text is empty.
        StringBuilder descrip = new StringBuilder(itemCount + " Item");
        if (itemCount != 1)
            descrip.append("s");

        // Append latest timestamp
        if (!FileSystemUtils.isEmpty(lastActivityText)) {
            if (descrip.length() > 0)
                descrip.append("\n");
            descrip.append(lastActivityText);
        } else if (!FileSystemUtils.isEmpty(sizeText)) {
            descrip.append("\n").append(sizeText);
        }

        return descrip.toString();
    }

    @Override
    public Drawable getIconDrawable() {
        Context ctx = DataSyncUtils.pluginContext;
        return ctx.getDrawable(R.drawable.ic_menu_datasync);
    }

    @Override
    public String getAssociationKey() {
        return "datasyncPreference";
    }

    @Override
    public boolean isMultiSelectSupported() {
        return false;
    }

    @Override
    public int getDescendantCount() {
        return 0;
    }

    @Override
    public boolean hideIfEmpty() {
        return true;
    }

    @Override
    public long getSize() {
        return totalSize;
    }

    @Override
    public String getSizeText() {
        return sizeText;
    }

    @Override
    public Set<d> find(String query) {
        // Only RecentActivityItem children can match, through their title or their description.
        query = query.toLowerCase(LocaleUtil.getCurrent());
        Set<d> ret = new HashSet<>();
        for (d item : getChildren()) {
            if (!(item instanceof RecentActivityItem))
                continue;
            RecentActivityItem rai = (RecentActivityItem) item;
            if (TextUtils.containsText(rai.getTitle(), query)
                    || TextUtils.containsText(rai.getDescription(), query))
                ret.add(item);
        }
        return ret;
    }

    @Override
    public List<d.b> getSorts() {
        List<d.b> sorts = new ArrayList<>();
        sorts.add(new SortedHierarchyList());
        return sorts;
    }

    @Override
    protected void refreshImpl() {
        List<d> recentActivity = new ArrayList<>();
        List<MessageSender> senders = MessageSender.getForFeed(feedUid);
        long latest = 0L;

        // A mission-item filter yields no children. A null filter also adds none, because every
        // item must pass filter.accept.
        if (!FeedRefresh.isMissionItem(filter)) {
            for (MessageSender sender : senders) {
                RecentActivityItem item = new RecentActivityItem(feed,
                        sender);
                if (filter != null && filter.accept(item)) {
                    recentActivity.add(item);
                    if (sender.timestamp > latest)
                        latest = sender.timestamp;
                }
            }
        }

        // latest stays 0 when nothing passes the filter, and sizeText is whatever
        // TimeUtils.formatTime returns for that value.
        sizeText = TimeUtils.formatTime(latest, false);
        totalSize = latest;
        if (!FileSystemUtils.isEmpty(sizeText))
            lastActivityText = DataSyncUtils.formatTimestamp(totalSize);
        else
            lastActivityText = null;
        // Sorted before being handed to updateChildren, so the children arrive in sorted order.
        sortItems(recentActivity);
        updateChildren(recentActivity);
    }

    @Override
    public void syncRefresh(BaseAdapter listener, com.galdetix.android.hierarchy.c filter) {
        // Stores the adapter and filter in the inherited fields before refreshing, because
        // refreshImpl reads the filter.
        this.listener = listener;
        this.filter = filter;
        refreshImpl();
    }

    /**
     * Individual item of recent activity
     */
    private static class RecentActivityItem extends fx
            implements SortableItem {

        private final Feed feed;
        private final MessageSender item;

        RecentActivityItem(Feed feed,
                MessageSender item) {
            this.feed = feed;
            this.item = item;
        }

        @Override
        public String getTitle() {
            return item.title;
        }

        @Override
        public String getDescription() {
            // The sender's description and a newline come first when the description is non-empty,
            // followed by the formatted timestamp.
            StringBuilder desc = new StringBuilder();
            if (!FileSystemUtils.isEmpty(item.description))
                desc.append(item.description).append("\n");
            desc.append(getSizeText());
            return desc.toString();
        }

        @Override
        public String getIconUri() {
            return DataSyncUtils.getMapResourceUri(item.iconRes);
        }

        @Override
        public String getUID() {
            // The UID comes from the sender's toString, so two senders with the same text share a
            // UID.
            return item.toString();
        }

        @Override
        public Object getUserObject() {
            return item;
        }

        @Override
        public long getSize() {
            // Returning the timestamp as the size lets size-based sorts order the entries by time.
            return item.timestamp;
        }

        @Override
        public String getSizeText() {
            return TimeUtils.formatTime(item.timestamp, false);
        }
    }
}
