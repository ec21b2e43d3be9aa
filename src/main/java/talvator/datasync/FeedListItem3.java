/*
 * Presents one mission feed change as a list entry that can be downloaded, searched and navigated
 * to. Nearly every query delegates to the wrapped ChangeData; the Feed is used for queuing
 * downloads, the unread setting, update notification and hashing. A non-group item counts as one
 * pending download until its content is downloaded, while a group counts none and supplies no
 * children to download. Groups sort ahead of items and are the only ones counted as unread.
 */
package talvator.datasync;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import atak.core.aqp;
import atak.core.fd;
import atak.core.fh;
import atak.core.fj;
import atak.core.fm;
import atak.core.fx;

import com.galdetix.android.missionapi.interfaces.Unread;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Abstract Feed list item
 */
public abstract class FeedListItem3
        extends fx
        implements
        FeedListEntry,
        fm,
        Unread,
        CanDownloadAction,
        fj,
        fh,
        View.OnClickListener {
    protected final Feed feed;
    protected final ChangeData info;

    public FeedListItem3(Feed feed,
            ChangeData info) {
        this.feed = feed;
        this.info = info;
    }

    @Override
    public boolean isSelected() {
        return info.isSelected();
    }

    @Override
    public List<CanDownloadAction> getChildren2() {
        // A non-group item returns a list holding only itself; a group returns an empty list, so
        // download() queues nothing for it.
        List<CanDownloadAction> ret = new ArrayList<>();
        if (!isGroup())
            ret.add(this);
        return ret;
    }

    public ChangeData getDataItem() {
        // info is declared as ChangeData, so this yields info itself, or null when info is null.
        return info instanceof ChangeData ? (ChangeData) info : null;
    }

    public ChangeData getInfo() {
        return this.info;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;

        // Comparing exact classes keeps different subclasses unequal even when they wrap the same
        // info.
        if (other == null || getClass() != other.getClass())
            return false;

        FeedListItem3 item = (FeedListItem3) other;
        return Objects.equals(info, item.info);
    }

    protected DatasyncItemHolder getViewHolder(
            View row, ViewGroup parent) {
        DatasyncItemHolder holder = DatasyncItemHolder.obtain(
                row, parent, this);
        // The availability indicator is set from the item's status on each call.
        holder.availabilityView.setState(info.getStatus());
        return holder;
    }

    /**
     * Queues the download of this item's content
     *
     * @return True if anything was queued
     */
    @Override
    public boolean download() {
        // True when the value FeedListItem.downloadContent returns is not empty.
        return !FileSystemUtils.isEmpty(
                FeedListItem.downloadContent(feed, getChildren2()));
    }

    @Override
    public int getChildCount2() {
        return getDownloadCount();
    }

    /**
     * The download action is offered only while the content is not applied
     */
    @Override
    public <T extends fd> T getAction(Class<T> actionClass) {
        ChangeData data = getDataItem();
        // A null data item skips the applied check and defers to the base class.
        if (actionClass.equals(CanDownloadAction.class) && data != null && data.isApplied())
            return null;
        return super.getAction(actionClass);
    }

    /**
     * @return 1 while the content still has to be downloaded, 0 otherwise
     */
    public int getDownloadCount() {
        // Examples: a group gives 0, a downloaded item gives 0, an item not yet downloaded gives
        // 1.
        return !isGroup() && !info.isDownloaded() ? 1 : 0;
    }

    public boolean isDownloading() {
        // Selected and still pending download.
        return info.isSelected() && getDownloadCount() > 0;
    }

    /**
     * @return True if the map item this content belongs to may be shown on the row
     */
    public boolean isAttachmentShown() {
        return info.isDownloaded();
    }

    /**
     * Called through {@link atak.core.fl} when the row is clicked
     */
    public boolean b() {
        return promptDownload();
    }

    /**
     * Called through {@link atak.core.fl} on a long press
     */
    public boolean c() {
        return viewDetails();
    }

    public boolean promptDownload() {
        // Default reports false and does nothing.
        return false;
    }

    /**
     * Removes the item from its mission and this device
     */
    @Override
    public boolean delete() {
        return info.delete();
    }

    /**
     * @return True if unread content counts toward the badges (mission notifications are on)
     */
    public boolean isUnreadEnabled() {
        return feed.p;
    }

    public boolean viewDetails() {
        // Default reports false and does nothing.
        return false;
    }

    @Override
    public Set<com.galdetix.android.hierarchy.d> find(String terms) {
        // Only this item is matched against the terms; the result holds this item or is empty.
        Set<com.galdetix.android.hierarchy.d> e = new HashSet<>();
        if (info.matches(terms))
            e.add(this);
        return e;
    }

    public Feed getFeed() {
        return feed;
    }

    public String getDescription() {
        return DataSyncUtils.formatTimestamp(getTimestamp());
    }

    public View getExtraView(View row, ViewGroup parent) {
        return getViewHolder(row, parent).view;
    }

    public int getIconColor() {
        return info.getIconColor();
    }

    public Drawable getIconDrawable() {
        return info.getIconDrawable();
    }

    @Override
    public String getTitle() {
        return info.getTitle();
    }

    @Override
    public String getUID() {
        return info.getUid();
    }

    @Override
    public int getUnreadCount() {
        // Unlike the download count, only a group with unread info counts as 1; a plain item
        // always reports 0.
        return isGroup() && info.isUnread() ? 1 : 0;
    }

    @Override
    public Object getUserObject() {
        return info;
    }

    @Override
    public boolean goTo(boolean select) {
        // Update the parent feed's unread count
        if (info.setUnread(false)) {
            feed.notifyUpdate();
            DataSyncUtils.triggerNotify();
        }

        return info.goTo(select);
    }

    public final String getSource() {
        return info.getSource();
    }

    @Override
    public int hashCode() {
        // Hashes the feed's uid together with the info's uid.
        return Objects.hash(feed.getUid(),
                info.getUid());
    }

    public boolean isGroup() {
        return info.isGroup();
    }

    @Override
    public long getTimestamp() {
        return info.getTimestamp();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public String getSummary() {
        return info.getSummary();
    }

    @Override
    public int getSortOrder() {
        // Groups get 0 and items get 1.
        return isGroup() ? 0 : 1;
    }

    @aqp
    @Override
    public String toString() {
        return info.toString();
    }
}
