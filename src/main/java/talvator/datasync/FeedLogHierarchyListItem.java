/*
 * Presents one mission log entry as a hierarchy list row. Its title is the creator's display name
 * plus the log text, and its attachments are the feed file contents named by the log's attachment
 * hashes. The constructor resolves the linked map item and the attachment entries once. The
 * download children, the attachment count shown in the row and the offered actions are recomputed
 * from those entries on each call, since they depend on which files are valid and not yet
 * downloaded. Row clicks and the action chooser lead to download, delete, the log dialog or the
 * attachment gallery through the parent list item.
 */
package talvator.datasync;

import android.view.View;
import android.view.ViewGroup;

import atak.core.fd;
import atak.core.fh;
import atak.core.fj;
import atak.core.fl;
import atak.core.fm;
import atak.core.gd;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.view.dialog.UserLogDialog;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.interfaces.Unread;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mission log hierarchy item
 */
public class FeedLogHierarchyListItem extends FeedListItem3 implements
        gd, CanDownloadAction, fj, fm, fh,
        Unread, fl, View.OnClickListener, ItemChooser.SelectionListener {

    private static final String TAG = "FeedLogHierarchyListItem";

    private final ContentData dataItem;
    /**
     * Parent list item, used to build download actions and to open the gallery.
     */
    private final FeedListItem host;
    /**
     * Maps attachment hash to file content. Hashes the feed has no content for are left out, and a
     * repeated hash is stored once.
     */
    private final Map<String, com.galdetix.android.missionapi.model.json.FileContent> entries = new HashMap<>();
    private final com.galdetix.android.missionapi.model.json.MapItemContent feedItem;
    private final String title;

    public FeedLogHierarchyListItem(ContentData dataItem, FeedListItem parent) {
        super(parent.getFeed(), dataItem);
        this.dataItem = dataItem;
        this.host = parent;
        String feedUID = dataItem.getContentUid();
        // Null when the feed has no content for this UID. In that case getMapItem returns null and
        // goTo returns false.
        this.feedItem = (com.galdetix.android.missionapi.model.json.MapItemContent) feed.getContent(feedUID);

        StringBuilder s = new StringBuilder();
        // The constructor requires a ChangeData instance; any other ContentData fails this cast.
        String creatorUid = ((ChangeData) dataItem).getCreatorUid();
        String feedName = ClientNames.getDisplayName(creatorUid, feed);
        if (!FileSystemUtils.isEmpty(feedName)) {
            // Gives "name: text" when a display name is found, otherwise just the log text.
            s.append(feedName).append(": ");
        }
        s.append(dataItem.getContent());
        this.title = s.toString();

        List<String> hashes = dataItem.getAttachmentHashes();
        for (String hash : hashes) {
            com.galdetix.android.missionapi.model.json.FileContent entry = (com.galdetix.android.missionapi.model.json.FileContent) feed
                    .getContent(hash);
            if (entry != null)
                this.entries.put(hash, entry);
        }

    }

    private void showActionMenu() {
        List<ItemChooser.ActionItem> items = new ArrayList<>();

        // Only provide the download option if there are attachments to download
        if (!this.entries.isEmpty()) {
            // Download is offered only while at least one attachment is valid and not yet
            // downloaded, and the feed reports a server connection.
            if (getChildCount2() > 0 && feed.isServerConnected()) {
                items.add(new ItemChooser.ActionItem(R.string.download,
                        R.drawable.ic_download));
            }
        }
        items.add(new ItemChooser.ActionItem(R.string.view_details,
                R.drawable.ic_details));
        items.add(new ItemChooser.ActionItem(R.string.delete,
                R.drawable.ic_delete));

        ItemChooser.showList(this, items);
    }

    private void showLogDialog() {
        UserLogDialog logDialog = new UserLogDialog(DataSyncUtils.mapView, DataSyncUtils.pluginContext);
        logDialog.setFeed(feed);
        logDialog.setLog(dataItem);
        logDialog.show();
    }

    @Override
    public boolean download() {
        boolean result = false;
        // True if any downloadable child queued its download; with no children the result is false.
        for (CanDownloadAction child : getChildren2()) {
            // Every child is asked even after one returns true, since the or-assignment does not
            // short-circuit.
            result |= child.download();
        }
        return result;
    }

    @Override
    public List<CanDownloadAction> getChildren2() {
        // A new ItemAction is made for each pending entry on every call, so the list and its count
        // follow the entries' current download state.
        List<CanDownloadAction> children = new ArrayList<>();
        if (!entries.isEmpty()) {
            for (com.galdetix.android.missionapi.model.json.FileContent entry : entries.values()) {
                if (entry.isValid() && !entry.isDownloaded()) {
                    children.add(new ItemAction(entry, host));
                }
            }
        }
        return children;
    }

    @Override

    public void onItemSelected(int element) {
        if (element == R.string.download) {
            download();
        } else if (element == R.string.delete) {
            new DeleteAction(feed).showDeleteDialog(dataItem);
        } else if (element == R.string.view_details) {
            showLogDialog();
        }
    }

    @Override
    public boolean promptDownload() {
        // The read flag is cleared and saved only once; later calls go straight to the dialog. The
        // data sync tool is stopped before the dialog shows.
        if (dataItem.isUnread()) {
            dataItem.setUnread(false);
            // Persist the read state
            feed.notifyUpdate();
            DataSyncUtils.stopDataSyncTool();
        }
        showLogDialog();
        return true;
    }

    @Override
    public boolean viewDetails() {
        showActionMenu();
        return true;
    }

    @Override
    public boolean delete() {
        this.feed.H0(dataItem);
        // Returns false after handing the entry to feed.H0.
        return false;
    }

    @Override
    public Set<com.galdetix.android.hierarchy.d> find(String terms) {
        Set<com.galdetix.android.hierarchy.d> retval = new HashSet<>();
        if (TextUtils.containsText(dataItem.getContent(), terms) ||
                TextUtils.containsText(dataItem.getDescription(), terms)) {
            retval.add(this);
        }
        return retval;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends fd> T getAction(Class<T> actionClass) {
        // The download action is exposed only while there is something to download. For fj, null
        // is returned when no map item is linked, and every other case goes to the superclass.
        if (actionClass.equals(CanDownloadAction.class)) {
            if (this.getChildCount2() < 1)
                return null;
            return actionClass.cast(this);
        }
        if (actionClass.equals(fj.class)) {
            if (feedItem == null || feedItem.getMapItem() == null)
                return null;
        }
        return super.getAction(actionClass);
    }

    @Override
    public View getExtraView(View row, ViewGroup parent) {
        DatasyncItemHolder holder = getViewHolder(row, parent);

        // Counts attachments that are already downloaded or not valid. With 3 entries of which 1
        // is pending, the count is 2. Nothing is set when there are no entries.
        if (!entries.isEmpty()) {
            // Attachments that are not offered for download
            holder.setAttachmentCount(entries.size() - getChildCount2());
        }

        return holder.view;
    }

    @Override
    public am getMapItem() {
        return feedItem != null ? feedItem.getMapItem() : null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getUnreadCount() {
        return this.isUnreadEnabled() && this.dataItem.isUnread() ? 1
                : 0;
    }

    @Override
    public boolean goTo(boolean select) {
        return feedItem != null && feedItem.goTo(select);
    }

    public List<com.galdetix.android.missionapi.model.json.FileContent> getEntries() {
        // Returns a copy, so callers cannot change the map's contents through the list.
        return new ArrayList<>(entries.values());
    }

    public ContentData getDataItem() {
        return this.dataItem;
    }

    public void showAttachments() {
        host.showGallery(getTitle(), new GalleryListItem.ItemsSource() {
            @Override
            public List<com.galdetix.android.missionapi.model.json.FileContent> getItems() {
                return new ArrayList<>(entries.values());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actions) {
            showActionMenu();
        } else if (v.getId() == R.id.attachments)
            showAttachments();
    }

    @Override
    public int getChildCount2() {
        // Builds the whole child list just to count it.
        return getChildren2().size();
    }

}
