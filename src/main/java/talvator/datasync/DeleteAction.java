/*
 * Asks the user to confirm deleting one mission content item, then carries out the removal the
 * user picked. showDeleteDialog first checks whether the user may delete at all, using uploader
 * status, the public-server flag, the feed state check and the feed permission. It then builds a
 * dialog with three checkboxes: local, server and attachments. The attachment files are collected
 * before the dialog opens and are captured by the Delete button's listener, which runs the
 * removals and refreshes the feed.
 */
package talvator.datasync;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import atak.core.gd;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeleteAction {

    private final Feed feed;

    public DeleteAction(Feed feed) {
        this.feed = feed;
    }

    /**
     * Show confirmation for deleting a mission content item, with options
     * for local, server and attachment deletion
     * @param item Content item
     */
    public void showDeleteDialog(ChangeData item) {
        // A null item returns quietly, with no toast and no dialog.
        if (item == null)
            return;

        boolean publicServer;
        // A NullPointerException while reaching the server manager is treated the same as a
        // non-public server.
        try {
            publicServer = DataSyncUtils.getServerManager()
                    .isPublicServer(this.feed);
        } catch (NullPointerException e) {
            publicServer = false;
        }

        // Verify you're the one who uploaded this content
        boolean isUploader = item.isUploadedBySelf();
        // For an ExternalDataItem the earlier isUploadedBySelf value is replaced by whether a
        // local upload record exists.
        if (item instanceof ExternalDataItem) {
            ExternalDataItem feedItem = (ExternalDataItem) item;
            isUploader = feedItem.getLocalUpload() != null;
        }

        // Verify uploader, connected to a public server, or feed check passes
        if (!isUploader && !publicServer &&
                !DataSyncUtils.checkFeedState(this.feed, false, true)) {
            // Reached only when the user is not the uploader, is not on a public server, and
            // checkFeedState(feed, false, true) returns false.
            return;
        }

        // Verify you have permission to remove this item from the mission
        final boolean hasPermission = this.feed.hasPermission(2);
        // A non-uploader also needs the permission checked with code 2. Without it the user gets a
        // toast and no dialog.
        if (!isUploader && !hasPermission) {
            DataSyncUtils.showToastResource(R.string.remove_item_no_permission);
            return;
        }

        // Show the new delete dialog box
        final View v = DataSyncUtils.inflateView(
                R.layout.datasync_delete_mission_content);

        final CheckBox deleteLocal = v.findViewById(R.id.delete_local);
        final CheckBox deleteServer = v.findViewById(R.id.delete_server);
        final CheckBox deleteAttachments = v.findViewById(R.id.delete_attachments);
        // A non-uploader cannot delete locally. The local box is locked off and server removal is
        // preselected.
        if (!isUploader) {
            deleteLocal.setChecked(false);
            deleteLocal.setEnabled(false);
            deleteServer.setChecked(true);
        }
        // Server removal can only be toggled with the feed permission, even for the uploader.
        deleteServer.setEnabled(hasPermission);

        // Stays empty unless the item is a gd whose map item has attached files, so the attachment
        // loop in the listener then does nothing.
        final List<File> files = new ArrayList<>();

        if (item instanceof gd) {

            gd neItem = (gd) item;

            am mapItem = neItem.getMapItem();
            if (mapItem != null) {
                // Attachments are looked up by the map item's UID. The attachments box appears
                // only when some are found, and it starts checked only when the map item type
                // equals the literal "b-i-x-i".
                files.addAll(com.galdetix.android.util.g.b(mapItem.getUID()));
                if (!FileSystemUtils.isEmpty(files)) {
                    boolean isImagery = mapItem.getType().equals("b-i-x-i");
                    deleteAttachments.setVisibility(View.VISIBLE);
                    deleteAttachments.setChecked(isImagery);
                }
            }

        }
        DialogBuilder dialog = new DialogBuilder();
        dialog.setIcon(R.drawable.ic_delete);
        dialog.setTitleFormat(R.string.delete_content,
                ((ChangeData) item).getTitle());
        dialog.setView(v);
        dialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int w) {
                // Each attachment is removed from the server by looking up the feed content that
                // matches its absolute path, and from the device when local deletion is checked.
                if (deleteAttachments.isChecked()) {
                    for (File file : files) {
                        if (deleteServer.isChecked()) {
                            com.galdetix.android.missionapi.model.json.FileContent fd =
                                    (com.galdetix.android.missionapi.model.json.FileContent) feed
                                            .getContent(file.getAbsolutePath());
                            DataSyncUtils.getSyncManager().removeContent(feed, fd);
                        }
                        if (deleteLocal.isChecked())
                            LocalContentManager.deleteFile(file);
                    }
                }

                // This path runs only when attachments are kept but local deletion is chosen. A
                // positive result from C0(files) triggers notifyUpdate.
                if (!deleteAttachments.isChecked() && deleteLocal.isChecked()) {
                    if (feed.C0(files) > 0)
                        feed.notifyUpdate();
                }

                // Holds the toast message: server only gives deleting_server_content, local only
                // gives deleting_local_content, and both give deleting_content.
                int status = 0;
                if (deleteServer.isChecked()) {
                    // Delete/detach from mission too
                    DataSyncUtils.getSyncManager().removeContent(feed, item);
                    status = R.string.deleting_server_content;
                }

                // deleteLocalContent is called only when the local box is checked. If it returns
                // false, the status is left as it was.
                if (deleteLocal.isChecked() && item.deleteLocalContent()) {
                    status = status != 0 ? R.string.deleting_content
                            : R.string.deleting_local_content;
                }
                // With zero, nothing was removed, so neither the toast nor the refresh happens.
                if (status != 0) {
                    DataSyncUtils.showToastResource(status, feed.name);
                    // Rebuild list
                    feed.refresh();
                }
            }
        });
        // Cancel has no listener and simply closes the dialog.
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }
}
