package talvator.datasync;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import atak.core.ud;

import com.galdetix.android.datasync.DataSyncMapComponent;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.receiver.AttachmentWatcher;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Manager for local content such as deleting CoT or files based on mission changes
 */
public class LocalContentManager {

    private static final String TAG = "DataRemovalHelpers";
    /**
     * UIDs of feeds whose mission-deleted dialog is currently showing. This stops a second prompt
     * for the same feed.
     */
    private static final Set<String> pendingDeleteFeeds = new HashSet<>();

    /**
     * Clears the repository, the database and the watcher cache, then deletes the datasync
     * directory.
     */
    public static void purgeDataCaches() {
        FeedRepository2.getInstance().clearAll();
        FeedDatabase.getInstance().reset();
        FileChangeWatcher.getInstance().clearCache();
        File missionDir = FileSystemUtils
                .getItem(DataSyncMapComponent.DATASYNC_DIR);
        FileSystemUtils.deleteDirectory(missionDir, false);
    }

    public static void deleteFile(File file) {
        if (file == null)
            return;
        // The delete is wrapped in ignoreFile/unignoreFile so the change watcher skips this
        // plugin's own removal. A null file does nothing.
        AttachmentWatcher.getInstance().removeFile(file);
        FileChangeWatcher.getInstance().ignoreFile(file);
        FileSystemUtils.delete(file);
        FileChangeWatcher.getInstance().unignoreFile(file);
    }

    /**
     * remove a mission from local device.
     *
     * @param feed - the mission to remove
     * @param removeContent - remove mission content
     * @param removeFromServer - unsubscribe from the mission on the server
     * @param removeMetadata - remove the mission resource from the database
     */
    public static void deleteMission(Feed feed, boolean removeContent, boolean removeFromServer,
            boolean removeMetadata) {
        // Always passes userInitiatedRemove as true, so the user is always notified.
        deleteMissionWithOptions(feed, removeContent, removeFromServer, removeMetadata, true);
    }

    /**
     * remove a mission from local device.
     *
     * @param feed - the mission to remove
     * @param removeContent - remove mission content
     * @param removeFromServer - unsubscribe from the mission on the server
     * @param removeMetadata - remove the mission resource from the database
     * @param userInitiatedRemove - notify the user about the deletion
     */
    public static void deleteMissionWithOptions(Feed feed, boolean removeContent,
            boolean removeFromServer,
            boolean removeMetadata, boolean userInitiatedRemove) {
        // A null feed is only logged. Nothing is removed.
        if (feed == null) {
            Log.d(TAG, "No streams available to delete mission");
            return;
        }
        Log.d(TAG, "Deleting mission: " + feed);

        // Notify the user
        if (userInitiatedRemove)
            DataSyncUtils.showToastResource(R.string.deleting_file, feed.name);
        // Unsubscribe from the mission on the server
        if (removeFromServer && feed.isSubscribedOnServer()) {
            // Only reached when feed.y0() is true. An unsubscribe failure is logged and the local
            // deletion continues anyway.
            Log.d(TAG, "Unsubscribing mission: " + feed);
            boolean result = DataSyncUtils.getSyncManager().sendSubscription(feed, false, false);
            if (!result) {
                Log.w(TAG, "Failed to un-subscribe to: " + feed);
            }
        }

        if (removeMetadata) {
            feed.Y0(true);
        }

        // The database entry is always removed. The repository entry is removed only with
        // removeMetadata, and G0 runs only when metadata is kept.
        FeedDatabase.getInstance().removeFeed(feed);
        if (removeMetadata)
            FeedRepository2.getInstance().deleteFeed(feed);
        // Passes false as bServer, which removeMissionContent uses as the manifest flag, so the
        // manifest is left unchanged.
        if (removeContent)
            removeMissionContent(feed, false);

        if (!removeMetadata) {
            feed.refresh();
        }

        // Remove contact
        com.galdetix.android.contact.c cu = com.galdetix.android.contact.n.a().b(feed.uid);
        // The contact found by the feed UID (a_3) is removed only if one exists.
        if (cu != null) {
            com.galdetix.android.contact.n.a().c(cu);
        }
    }

    /**
     * Removes content and unsubscribes, but passes false for removeMetadata, so the repository
     * entry is kept and G0 runs.
     */
    public static void deleteMissionCompletely(Feed feed) {
        deleteMission(feed, true, true, false);
    }

    public static void onMissionDeleted(final Feed feed,
            final FeedChange change) {
        // Null feeds and feeds where z0() is false are ignored.
        if (feed == null || !feed.isValid()) {
            Log.w(TAG, "Skipping invalid mission delete");
            return;
        } else {
            Log.d(TAG, "Mission deleted: " + feed);
        }

        // Prompts only when x() is non-zero and x0() is true. Otherwise metadata is dropped
        // without touching content, and the user is notified only if x0() is true.
        if (feed.getItemCount() != 0 && feed.isSubscribed()) {

            final String uid = feed.uid;
            // Returns if a prompt for this UID is already showing.
            if (pendingDeleteFeeds.contains(uid))
                return;

            String msg = "'" + feed.name + "' was deleted";
            // Author and time are appended only when change.o() is true. Empty values are left
            // out.
            if (change != null && change.isValid()) {
                String author = ClientNames.getDisplayName(
                        ((ChangeData) change).getCreatorUid(), feed);
                if (!FileSystemUtils.isEmpty(author))
                    msg += " by " + author;
                String sentOn = DataSyncUtils.formatTimestampFromString(
                        ((ChangeData) change).p());
                if (!FileSystemUtils.isEmpty(sentOn))
                    msg += " @ " + sentOn;
            }
            msg += ". Would you like to remove feed content from local device?";

            // mission has local content
            final DialogBuilder builder = new DialogBuilder();

            builder.setIcon(R.drawable.ic_delete);
            builder.setTitle(R.string.mission_deleted);
            builder.setMessage(msg);

            // The dialog can't be cancelled, so the user must choose. Yes removes local content
            // and No keeps it. Both remove the metadata and never contact the server.
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeMissionLocal(feed, true);
                        }
                    });

            builder.setNeutralButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeMissionLocal(feed, false);
                        }
                    });

            DataSyncUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Dialog d = builder.show();
                    // The UID is added once the dialog is shown. The dismiss listener removes it,
                    // so either button frees the feed for a later prompt.
                    pendingDeleteFeeds.add(uid);
                    d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            pendingDeleteFeeds.remove(uid);
                        }
                    });
                }
            });

        } else {
            Log.d(TAG, "No local content to delete: " + feed);
            LocalContentManager.deleteMissionWithOptions(feed, false, false, true,
                    feed.isSubscribed());
        }
    }

    /**
     * Server untouched, metadata always removed. Content is removed only if the flag is set.
     */
    public static void removeMissionLocal(Feed feed, boolean removeMissionLocalContent) {
        // mission has already been deleted from server, just wipe local
        // resources
        deleteMission(feed, removeMissionLocalContent, false, true);
    }

    public static void notifyRemovedContent(Feed feed) {
        List attachments = feed.getFiles();
        Log.d(TAG, "Removing " + attachments.size() + " files from " + feed);
        List<String> attachmentNames = new ArrayList<>();
        // L() is called on each attachment. A null name is recorded as an empty string.
        if (!FileSystemUtils.isEmpty(attachments)) {
            for (com.galdetix.android.missionapi.model.json.FileContent f
                    : (List<com.galdetix.android.missionapi.model.json.FileContent>) attachments) {
                f.deleteLocalContent();
                attachmentNames.add(f.name != null ? f.name : "");
            }
        }
        List<String> cotNames = new ArrayList<>();
        List<com.galdetix.android.missionapi.model.json.MapItemContent> cots = feed.u();
        if (!FileSystemUtils.isEmpty(cots)) {
            for (com.galdetix.android.missionapi.model.json.MapItemContent cot : cots) {
                // removeCotFromMission returns null for items that were not found or are still
                // used elsewhere, and that null is still added here.
                cotNames.add(removeCotFromMission(feed, cot.getUid()));
            }
        }
        // With no names to report, no notification is sent.
        if (FileSystemUtils.isEmpty(attachmentNames)
                && FileSystemUtils.isEmpty(cotNames)) {
            return;
        }
        String filesStr = DataSyncUtils.SummaryMessages.removedItemsSummary(cotNames, attachmentNames);
        MessageSender.sendNotification(feed.getUid(),
                DataSyncUtils.getLocalizedString(R.string.mn_sync_complete, feed.name), filesStr);
    }

    public static String removeCotFromMission(Feed feed, String uid) {
        am m = DataSyncUtils.findMapItem(uid);
        if (m == null) {
            Log.w(TAG, "Cannot remove CoT: " + uid);
            return null;
        }

        // Check other missions to make sure this item isn't still in use
        List<Feed> missions = FeedRepository2.getInstance().findFeeds(uid);
        // Other feeds holding the same UID keep the map item. The current feed is dropped from the
        // list before the check.
        missions.remove(feed);
        if (!missions.isEmpty())
            return null;

        // D0 runs only when x() is positive and C0 reports at least one match for this UID.
        if (feed != null && feed.getItemCount() > 0) {
            int cotCount = feed.C0(com.galdetix.android.util.g.b(m.getUID()));
            if (cotCount > 0)
                feed.notifyUpdate();
        }

        String name = com.galdetix.android.util.b.a(m);
        Log.d(TAG, "Removing CoT: " + name);
        // The flag is set whichever removal path follows. Items default to removable. Items marked
        // non-removable instead get their deleteAction broadcast with targetUID, and nothing is
        // broadcast if there is no action.
        m.setMetaBoolean("dsLocallyRemoved", true);
        if (m.getMetaBoolean("removable", true)) {
            m.removeFromGroup();
        } else {
            String del = m.getMetaString("deleteAction", null);
            if (!FileSystemUtils.isEmpty(del)) {
                Intent i = new Intent(del);
                i.putExtra("targetUID", m.getUID());
                AtakBroadcast.a().a(i);
            }
        }
        // The display name of the removed item.
        return name;
    }

    /**
     * Remove a generic group data item from a mission
     *
     * @param feed the mission to remove the data item from
     * @param item the external data to remove from the mission
     * @param bManifest remove from the mission manifest or not
     * @param bServer remove from the server or not
     * @param bMap remove the data from the map or not
     */
    public static void removeExternalData(Feed feed, ExternalDataItem item,
            boolean bManifest, boolean bServer, boolean bMap) {
        Log.d(TAG, "Removing external data: " + item.toString() +
                ", from mission: " + feed + ", bManifest=" + bManifest + ", bServer=" + bServer
                + ", bMap="
                + bMap);
        // The three flags act independently. Map removal also needs a non-null P().
        if (bManifest) {
            // Remove from the mission manifest
            feed.H0(item);
        }
        // if bServer - will delete the content from the server.
        if (bServer) {
            DataSyncUtils.getSyncManager().deleteExternalData(feed, item);
        }

        if (bMap) {
            com.galdetix.android.data.h sIcon = item.getContentHandler();
            if (sIcon != null) {
                // remove the content from the map.
                sIcon.deleteContent();
            }
        }
    }

    public static void removeLog(Feed feed, ContentData log,
            boolean bManifest, boolean bServer, boolean bMap) {
        // A null log does nothing.
        if (log != null) {
            Log.d(TAG, "Removing log: " + log + ", from mission: " + feed
                    + ", bManifest=" + bManifest + ", bServer=" + bServer
                    + ", bMap=" + bMap);
            if (bManifest) {
                // Remove from the mission manifest
                feed.H0(log);
            }

            // Get attachments
            List<com.galdetix.android.missionapi.model.json.FileContent> attachments = feed.getFiles(log.getUid());
            if (!FileSystemUtils.isEmpty(attachments)) {
                for (com.galdetix.android.missionapi.model.json.FileContent f : attachments) {
                    if (bManifest)
                        feed.H0(f);
                    // A local file is deleted only when its path X() contains this feed's UID.
                    if (bMap && f.getFilePath().contains(feed.uid))
                        deleteFile(f.getLocalFile());
                    Log.d(TAG, "Removed attachment " + f.getFilePath());
                }
                // The attachments are deleted on the server in one batch, before the log entry
                // itself.
                if (bServer)
                    DataSyncUtils.getSyncManager().deleteFiles(feed, attachments);
            }

            Log.d(TAG, "Deleting user log entry " + log);
            if (bServer) {
                List<ContentData> toDelete = new ArrayList<>();
                toDelete.add(log);
                DataSyncUtils.getSyncManager().deleteLogs(feed, toDelete);
            }
        }
    }

    /**
     * Remove a generic CoT marker from a mission
     *
     * @param feed the mission to remove the CoT from
     * @param item the CoT marker to remove
     * @param bManifest remove from the mission manifest or not
     * @param bServer remove from the server or not
     * @param bMap remove the cot marker from the map or not
     */
    public static void removeCot(Feed feed, com.galdetix.android.missionapi.model.json.MapItemContent item,
            boolean bManifest, boolean bServer, boolean bMap) {
        Log.d(TAG, "Removing cot: " + item.toString() + ", from mission: "
                + feed + ", bManifest=" + bManifest + ", bServer=" + bServer
                + ", bMap=" + bMap);
        if (bManifest) {
            feed.H0(item);
        }

        if (bServer) {
            List<String> ids = new ArrayList<>();
            // The server call takes a list, so the single UID is wrapped in one.
            ids.add(item.getUid());
            DataSyncUtils.getSyncManager().removeItems(feed, ids);
        }

        if (bMap) {
            removeCotFromMission(feed, item.getUid());
        }
    }

    /**
     * Remove a generic file from a mission
     *
     * @param feed the mission to remove the file from
     * @param item the file to remove from the mission
     * @param bManifest remove from the mission manifest or not
     * @param bServer remove from the server or not
     * @param bMap remove the file from the map or not
     */
    public static void removeFile(Feed feed, final com.galdetix.android.missionapi.model.json.FileContent item,
            boolean bManifest, boolean bServer, boolean bMap) {
        Log.d(TAG, "Removing file: " + item.toString() + ", from mission: "
                + feed + ", bManifest=" + bManifest + ", bServer=" + bServer
                + ", bMap=" + bMap);

        if (bManifest) {
            feed.H0(item);
        }

        if (bServer) {
            List<com.galdetix.android.missionapi.model.json.FileContent> toRemove = new ArrayList<>();
            toRemove.add(item);
            DataSyncUtils.getSyncManager().deleteFiles(feed, toRemove);
        }

        if (bMap) {
            // Check other missions to make sure this item isn't still in use
            List<Feed> missions = FeedRepository2.getInstance().findFeeds(item.getFilePath());
            // The local file is removed only when no other feed contains its path.
            missions.remove(feed);
            if (missions.isEmpty())
                item.deleteLocalContent();
        }
    }

    /**
     * Remove a list of contents of any supported type from a mission
     *
     * @param feed the mission to remove the contents from
     * @param bManifest remove from the mission manifest or not
     * @param bServer remove from the server or not
     * @param bMap remove the contents locally or not
     * @param contents the contents to remove
     */
    public static void removeContents(Feed feed, boolean bManifest,
            boolean bServer,
            boolean bMap, ChangeData... contents) {

        // Null or empty contents, or a null feed, returns early. Unknown content types are logged
        // and skipped.
        if (contents == null || contents.length < 1 || feed == null) {
            Log.d(TAG, "Cannot remove w/out content list");
            return;
        }
        Log.d(TAG, "removing " + contents.length + " contents from: " + feed);
        for (ChangeData content : contents) {
            if (content instanceof ContentData) {
                removeLog(feed, (ContentData) content, bManifest, bServer,
                        bMap);
            } else if (content instanceof com.galdetix.android.missionapi.model.json.FileContent) {
                removeFile(feed, (com.galdetix.android.missionapi.model.json.FileContent) content,
                        bManifest, bServer, bMap);
            } else if (content instanceof com.galdetix.android.missionapi.model.json.MapItemContent) {
                com.galdetix.android.missionapi.model.json.MapItemContent cot =
                        (com.galdetix.android.missionapi.model.json.MapItemContent) content;
                // Only CoT items with a non-null S() are passed to the watcher, and only if ud.a()
                // returns one.
                if (cot.getConnectionEntry() != null) {
                    ud watcher = ud.a();
                    if (watcher != null)
                        watcher.l(cot.getConnectionEntry());
                }
                removeCot(feed, cot, bManifest, bServer, bMap);
            } else if (content instanceof ExternalDataItem) {
                removeExternalData(feed, (ExternalDataItem) content, bManifest,
                        bServer, bMap);
            } else {
                Log.d(TAG, "Failed to delete unknown content type");
            }
        }

        // D0 runs once after all contents are handled, not once per item.
        if (bManifest)
            feed.notifyUpdate();
    }

    /**
     * Prompt the user to delete a mission that has been inactive
     *
     * @param feed Feed to show deletion prompt for
     */
    public static void promptInactiveMission(final Feed feed) {
        // A negative last-active time suppresses the prompt.
        long lastActive = feed.X();
        if (lastActive < 0)
            return;
        CoordinatedTime now = new CoordinatedTime();
        long ms = now.getMilliseconds() - lastActive;
        // Integer division by 86,400,000 ms per day rounds down. For example, 302,400,000 ms (3.5
        // days) shows as 3.
        int days = (int) (ms / 86400000l);
        DialogBuilder builder = new DialogBuilder();
        builder.setIcon(R.drawable.ic_delete);
        builder.setTitle(R.string.inactive_mission);
        builder.setMessageFormat(R.string.inactive_mission_msg, feed.name, days);
        builder.setCancelable(false);
        // Yes opens the delete dialog, No calls h1, and Dismiss does nothing.
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new DeleteMissionDialog(feed).showDeleteDialog();
                    }
                });
        builder.setNeutralButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        feed.h1();
                    }
                });
        builder.setNegativeButton(R.string.dismiss, null);
        builder.show();
    }

    /**
     * remove all content from a mission including map items and files recorded
     *
     * @param feed - the mission to remove all content from...
     * @param bServer - passed on as the manifest flag when removing the contents
     */
    public static void removeMissionContent(Feed feed, boolean bServer) {

        Log.d(TAG, "Removing mission content: " + feed);

        // Remove changes
        List changes = feed.getContents();
        // Contents are removed locally only (map true, server false), with bServer passed as the
        // manifest flag.
        if (!FileSystemUtils.isEmpty(changes)) {
            removeContents(feed, bServer, false, true,
                    (ChangeData[]) changes.toArray(new ChangeData[0]));
        }

        // Delete any remaining files
        File missionDir = feed.H();
        // Deletes whatever is left in the feed directory after item removal.
        FileSystemUtils.deleteDirectory(missionDir, false);

        com.galdetix.android.chat.b.a((Context) null).a(feed.uid);

        // Runs after content removal. X0(0) resets the count that x() reads in later checks.
        feed.changeLog.d();
        feed.X0(0);
    }

}
