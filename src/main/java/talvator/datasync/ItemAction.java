/*
 * List item for one file in a mission feed, combining display (description, type label, icon and
 * attachment view) with the actions a user can take on it. showActionMenu builds the available
 * actions from the content's state and the feed's permissions. The chosen action comes back
 * through onItemSelected, which dispatches to the download, import, export, replace-or-delete,
 * content type, hashtag or details handling. getAction decides which action interfaces this item
 * exposes, partly by asking the content's handler, and the attachment map item is looked up lazily
 * and cached.
 */
package talvator.datasync;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import atak.core.fd;
import atak.core.fl;
import atak.core.fo;
import atak.core.mq;
import atak.core.vl;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.filesystem.ResourceFile;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ap;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.locale.LocaleUtil;
import com.galdetix.coremap.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * List item for a single file within a mission.
 * @see FeedListItem the list item of the mission this file belongs to.
 */
public class ItemAction extends FeedListItem3 implements fl,
        View.OnClickListener, fo, ItemChooser.SelectionListener {
    private static final String TAG = "MissionFileHierarchyListItem";

    /**
     * The mission content shown by this item.
     */
    private final com.galdetix.android.missionapi.model.json.FileContent content;

    /**
     * List item of the mission this content belongs to.
     */
    private final FeedListItem feedItem;

    /**
     * The content type of this feed item.
     */
    private final String contentType;

    /**
     * The filename extension of this feed item.
     */
    private final String fileExtension;

    /**
     * The local content icon path.
     */
    private final String iconUri;

    /**
     * Associated map item reference.
     */
    private am attachmentMapItem;

    public ItemAction(com.galdetix.android.missionapi.model.json.FileContent content, FeedListItem feedItem) {
        super(feedItem.getFeed(), content);
        this.content = content;
        this.feedItem = feedItem;

        // The content type and file extension are captured once and serve as fallbacks in
        // getContentTypeLabel.
        this.contentType = content.getContentType();

        ResourceFile.a resourceInfo = this.content.Y();
        this.fileExtension = FileTypeUtils.getFileExtension(this.content.getFileName());
        // The icon path is null when the content has no resource info.
        this.iconUri = resourceInfo != null ? resourceInfo.ab : null;
    }

    /**
     * Prompts the user for whether to replace or delete the file backing this mission content.
     */
    private void showDeleteDialog() {
        DialogBuilder b = new DialogBuilder();
        b.setTitle(R.string.delete_file);
        b.setIcon(R.drawable.ic_delete);
        b.setMessageFormat(R.string.replace_or_delete, getTitle());
        // Replace opens a file picker, Delete hands the content to DeleteAction's own
        // confirmation, and Cancel only dismisses.
        b.setPositiveButton(R.string.replace, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                promptReplaceFile();
            }
        });
        b.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new DeleteAction(feed).showDeleteDialog(content);
            }
        });
        b.setNegativeButton(R.string.cancel, null);
        b.show();
    }

    /**
     * Prompts the user for a file to upload that will replace this file.
     */
    private void promptReplaceFile() {
        ImportUi.showBrowserFromMapView(true, new FilePickerCallback() {
            @Override
            public boolean handleFiles(List<File> files) {
                // An empty or null selection counts as handled, and nothing is uploaded.
                if (FileSystemUtils.isEmpty(files))
                    return true;

                // Only the first chosen file is used; any others are ignored.
                File file = files.get(0);

                Log.d(TAG, "replace: " + file.getAbsolutePath());
                String data = vl.b(file);
                DataSyncUtils.getSyncManager().replaceFile(feed, file.getAbsolutePath(), data, content, null);
                return true;
            }
        });
    }

    @Override
    public void onItemSelected(int itemId) {
        // Download content
        if (itemId == R.string.download) {
            // The toast appears even if promptDownload then shows no dialog because the content is
            // already downloaded.
            DataSyncUtils.showToastResource(R.string.downloading_content, getTitle());
            promptDownload();

        // Import this file
        } else if (itemId == R.string.import_string) {
            // Import only sets the content's imported flag.
            content.setImported(true);

        // Export this file
        } else if (itemId == R.string.export) {
            MissionExportUtils.exportFile(this.content);

        // Replace or delete this file
        } else if (itemId == R.string.delete) {
            showDeleteDialog();

        // Set Content Type
        } else if (itemId == R.string.set_content_type) {
            new FeedContentTypeDialog(this.feed, this.content).show();

        // Set hashtags
        } else if (itemId == R.string.set_hashtags) {
            new HashtagDialog(this.feed, content).showHashtagDialog();

        // View details
        } else if (itemId == R.string.view_details) {
            viewDetails();
        }
    }

    @Override
    public boolean promptDownload() {
        // Returns false without a dialog when the content is already downloaded; true means a
        // download dialog was shown.
        if (this.content.isDownloaded()) {
            return false;
        }
        new DownloadPrompt(this.feed, this.content).showDownloadDialog();
        return true;
    }

    @Override
    public boolean viewDetails() {
        new ContentDetailsDialog(this.feed, this.content).showDetails();
        return true;
    }

    @Override
    public <T extends fd> T getAction(Class<T> actionClass) {
        com.galdetix.android.data.h dataItem = content.getContentHandler();
        // When both this item and the content handler implement the requested class, the handler
        // decides support, and the returned object is this item, not the handler.
        if (actionClass.isInstance(this) && actionClass.isInstance(dataItem)) {
            if (dataItem.isActionSupported(actionClass)) {
                return actionClass.cast(this);
            } else {
                return null;
            }
        } else if (actionClass.equals(fo.class)) {
            return null;
        } else if (actionClass.equals(CanDownloadAction.class)) {
            // CanDownloadAction is offered only while getDownloadCount is at least 1.
            if (getDownloadCount() < 1)
                // Nothing left to download
                return null;
            return actionClass.cast(this);
        } else {
            return super.getAction(actionClass);
        }
    }

    @Override
    public String getDescription() {
        StringBuilder sizeStr = new StringBuilder();
        String typeStr = getContentTypeLabel();
        // The type label is shown only when the feed item is not in hierarchy mode. For example,
        // type KML with size 2048 gives "KML", a space, mq.a(2048), then a newline and the
        // inherited description.
        if (!FileSystemUtils.isEmpty(typeStr) && !feedItem.isHierarchyEnabled())
            sizeStr.append(typeStr);
        if (content.getSize() > 0) {
            if (sizeStr.length() > 0)
                sizeStr.append(" ");
            sizeStr.append(mq.a(content.getSize()));
        }
        // A newline is added only when a type or size precedes the inherited description.
        if (sizeStr.length() > 0)
            sizeStr.append("\n");
        sizeStr.append(super.getDescription());
        return sizeStr.toString();
    }

    @Override
    public View getExtraView(View row, ViewGroup parent) {
        DatasyncItemHolder viewHolder = getViewHolder(row, parent);

        final String mapItemUid = this.content.S();
        // The lookup is retried on each call until it succeeds, then cached; a later change to the
        // content's map item UID does not refresh it.
        if (this.attachmentMapItem == null && mapItemUid != null) {
            this.attachmentMapItem = DataSyncUtils.findMapItem(mapItemUid);
        }

        if (isAttachmentShown()) {
            viewHolder.bind(this.attachmentMapItem);
        }

        return viewHolder.view;
    }

    public String getIconUri() {
        return iconUri;
    }

    @Override
    public boolean goTo(boolean select) {
        // Opening an unread file marks it read, notifies the feed and stops the data sync tool
        // before navigating.
        if (content.isUnread()) {
            content.setUnread(false);
            feed.notifyUpdate();
            DataSyncUtils.stopDataSyncTool();
        }
        // If the content cannot navigate, its details are shown instead and false is returned.
        if (!content.goTo(select)) {
            viewDetails();
            return false;
        }
        return true;
    }

    @Override
    public boolean isVisible() {
        return content.isVisible();
    }

    @Override
    public boolean setVisible(boolean visible) {
        content.setVisible(visible);
        // Returns false whatever the content does with the flag.
        return false;
    }

    /**
     * Fetches the content type label for this feed item.
     * @return the content type the user sees.
     */
    public String getContentTypeLabel() {
        com.galdetix.android.data.h dataItem = this.content.getContentHandler();
        // Label priority is the handler's own content type, then the stored content type, then the
        // upper-cased extension (for example "kml" becomes "KML"), else an empty string.
        if (dataItem instanceof com.galdetix.android.data.d) {
            return ((com.galdetix.android.data.d)dataItem).getContentType();
        } else if (!FileSystemUtils.isEmpty(this.contentType))
            return contentType;
        else if (!FileSystemUtils.isEmpty(this.fileExtension))
            return fileExtension.toUpperCase(LocaleUtil.getCurrent());
        return "";
    }

    public boolean isAutoSync() {
        return this.content.e0();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.actions) {
            showActionMenu();
        } else if(id == R.id.attachments) {
            if (attachmentMapItem != null) {
                // Acts only on the cached map item, so nothing happens before getExtraView has
                // found it.
                ap.a(attachmentMapItem, true);
            }
        }
    }

    /**
     * Builds a list of actions for the mission item that the user can apply.
     */
    public void showActionMenu() {
        List<ItemChooser.ActionItem> actions = new ArrayList<>();

        // Export is offered unless restricted. Download is offered when allowed, otherwise Import
        // if needed. Setting the content type needs the file downloaded, and hashtags need the
        // permission check and AppVersion.RECENT support. Details and delete are always offered.
        if (!content.isExportRestricted())
            actions.add(new ItemChooser.ActionItem(R.string.export, R.drawable.ic_export));

        if (getAction(CanDownloadAction.class) != null && DataSyncUtils.getSyncManager().canDownload(feed))
            actions.add(new ItemChooser.ActionItem(R.string.download, R.drawable.ic_download));
        else if (this.content.needsImport())
            actions.add(new ItemChooser.ActionItem(R.string.import_string, R.drawable.ic_download));

        if (content.isDownloaded())
            actions.add(new ItemChooser.ActionItem(R.string.set_content_type, R.drawable.ic_edit));
        if (this.feed.hasPermission(2) && this.feed.supports(AppVersion.RECENT)) {
            actions.add(new ItemChooser.ActionItem(R.string.set_hashtags, R.drawable.ic_hashtag));
        }
        actions.add(new ItemChooser.ActionItem(R.string.view_details, R.drawable.ic_details));
        actions.add(new ItemChooser.ActionItem(R.string.delete, R.drawable.ic_delete));

        // This item is passed as the listener, so the chosen entry returns through onItemSelected.
        ItemChooser.showList(this, actions);
    }
}
