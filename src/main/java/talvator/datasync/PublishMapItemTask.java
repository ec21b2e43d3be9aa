/*
 * Publishes one map item to a feed on a shared background thread. Construction persists the item
 * at once; execute queues run on that thread, so publishes go one at a time in submission order.
 * run gathers the item's attachment files, uploads them and builds a feed-items request when
 * publishing to the mission, stores the hashes on the item, adds feed hashtags to items not yet in
 * the feed, then hands everything to the owner's publish and reports the outcome as a notification
 * or an error.
 */
package talvator.datasync;

import atak.core.fb;
import atak.core.vl;

import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.net.http.put.PutFeedItemsRequest;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import com.galdetix.android.datasync.plugin.R;

import java.io.File;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background task used to publish a new map item to a feed
 */
public class PublishMapItemTask implements Runnable {

    private static final String TAG = "PublishMapItemTask";

    /**
     * One single-thread executor for every task, so publishes never overlap and wait in queue
     * order.
     */
    private static final ExecutorService EXECUTOR =
            Executors.newSingleThreadExecutor(
                    new LowPriorityThreadFactory(
                            "PublishMapItemTask-publisher"));

    private final FeedPublisher owner;
    private final Feed feed;
    private final am mapItem;
    private final boolean publishToMission;

    public PublishMapItemTask(FeedPublisher owner,
                              Feed feed,
                              am mapItem,
                              boolean publishToMission) {
        this.owner = owner;
        this.feed = feed;
        this.mapItem = mapItem;
        this.publishToMission = publishToMission;
        // Persisted before any background work, so the stored copy exists even before run starts.
        MapItemStore.getInstance()
                .persist(mapItem);
    }

    public void execute() {
        EXECUTOR.submit(this);
    }

    @Override
    public void run() {
        // Compile list of attachment files
        List<String> hashes = new ArrayList<>();
        List<String> filePaths = new ArrayList<>();
        List<File> attachments = com.galdetix.android.util.g
                .b(mapItem.getUID());
        if (!FileSystemUtils.isEmpty(attachments)) {
            Log.d(TAG, "Computing attachment hashes for: " + mapItem);
            for (File attachment : attachments) {
                // Skips entries that are not existing files, and directories.
                if (!FileSystemUtils.isFile(attachment)
                        || attachment.isDirectory())
                    continue;
                String hash = vl.b(attachment);
                // An empty result leaves the file out of both lists and out of the upload.
                if (FileSystemUtils.isEmpty(hash)) {
                    Log.w(TAG, "Failed to create hash for: "
                            + attachment.getAbsolutePath());
                    continue;
                }
                Log.d(TAG, "Including file hash: " + hash
                        + ", for CoT UID: " + mapItem.getUID());
                hashes.add(hash);
                filePaths.add(attachment.getAbsolutePath());

                // Upload the attachment
                if (publishToMission) {
                    // Each attachment is sent on its own before the request that references it is
                    // built; with publishToMission false nothing is uploaded, but hashes are still
                    // recorded below.
                    DataSyncUtils.getSyncManager().sendFile(feed, attachment.getAbsolutePath(), null);
                }
            }
        }

        // Request that attaches the files to the feed item
        PutFeedItemsRequest putItems = null;
        // Stays null when not publishing to the mission or when no attachment got a hash, and
        // owner.publish then receives null.
        if (publishToMission && !FileSystemUtils.isEmpty(hashes)) {
            List<FeedItemEntry> feedItems = new ArrayList<>();
            feedItems.add(new FeedItemEntry(mapItem.getUID(),
                    null, filePaths, hashes, null));
            putItems = new PutFeedItemsRequest(feed,
                    false, feedItems);
        }

        // Store the attachment hashes on the map item
        if (!FileSystemUtils.isEmpty(hashes)) {
            // Hashes are stored on the item whenever any exist, whatever publishToMission is.
            String json = com.galdetix.android.util.b.a(hashes);
            mapItem.setMetaString("attachment_list", json);
        }

        // Auto-supply hashtags
        fb hashtags = feed.T();
        // Tags are merged only when the feed has hashtags and holds no content for this UID yet;
        // items already in the feed keep their tags. The item is persisted again after the merge.
        if (!hashtags.isEmpty()) {
            com.galdetix.android.missionapi.model.json.MapItemContent item =
                    (com.galdetix.android.missionapi.model.json.MapItemContent) feed.getContent(mapItem.getUID());
            if (item == null) {
                AbstractCollection<String> tags = mapItem.getHashtags();
                tags.addAll(hashtags);
                mapItem.setHashtags(tags);
                MapItemStore.getInstance().persist(mapItem);
            }
        }

        // Send the mission items
        SyncResult result = owner.publish(feed,
                mapItem, putItems);

        // Names are looked up before branching; only SUCCESS, OFFLINE and FAILED send a message,
        // and any other result sends nothing.
        String missionName = DataSyncUtils
                .getPeerNameForAddress(feed.serverUid);
        String itemName = com.galdetix.android.util.b.a(mapItem);

        // Publish successful
        if (result == SyncResult.SUCCESS) {
            Log.d(TAG, "Mission item publish created for: "
                    + mapItem.getUID());
            MessageSender.sendNotification(feed.uid,
                    DataSyncUtils.getLocalizedString(
                            R.string.mn_publishing_map_item,
                            feed.name), DataSyncUtils.getLocalizedString(
                            R.string.mn_publishing_item,
                            itemName, missionName));
        }

        // Publish failed with no connected servers
        else if (result == SyncResult.OFFLINE) {
            MessageSender.sendNotification(feed.uid,
                    DataSyncUtils.getLocalizedString(
                            R.string.mn_publish_offline, itemName),
                    DataSyncUtils.getLocalizedString(
                            R.string.mn_publish_offline_msg,
                            itemName, missionName));
        }

        // Publish failed
        else if (result == SyncResult.FAILED) {
            Log.w(TAG, "Failed to publish map item for: "
                    + mapItem.getUID());
            // Only the failed case goes through sendError; success and offline both go through
            // sendNotification.
            MessageSender.sendError(feed.uid,
                    DataSyncUtils.getLocalizedString(
                            R.string.mn_publishing_map_item_failed,
                            feed.name), DataSyncUtils.getLocalizedString(
                            R.string.mn_publishing_item_failed,
                            itemName, missionName));
        }
    }
}
