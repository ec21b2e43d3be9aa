/*
 * Publishes a GeoChat message to a feed on one shared low-priority background thread. run first
 * publishes each linked map item UID, then each linked file path, reporting every result to the
 * user through a message. It then publishes the parsed chat event itself. All inputs come from the
 * extras bundle given at construction, and start() queues the task on the shared thread.
 */
package talvator.datasync;

import android.os.Bundle;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.log.Log;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PublishGeoChatTask implements Runnable {

    private static final String TAG = "PublishGeoChatTask";

    /**
     * Static and single-threaded, so tasks from every instance run one at a time in the order they
     * were submitted.
     */
    private static final ExecutorService executor = Executors
            .newSingleThreadExecutor(
                    new LowPriorityThreadFactory(
                            "PublishGeoChatTask-publisher"));

    private final HandlerContext mapDelegate;
    private final TransferManager chatService;

    private final Bundle extras;
    private final Feed feed;

    public PublishGeoChatTask(TransferManager chatService,
            HandlerContext mapDelegate,
            Feed feed, Bundle extras) {
        this.chatService = chatService;
        this.mapDelegate = mapDelegate;
        this.feed = feed;
        this.extras = extras;
    }

    /**
     * Turns a publish result into a message under the feed UID: SUCCESS sends a publishing notice,
     * OFFLINE an offline notice and FAILED an error. Any other result sends nothing. The
     * conversationId extra fills the mission slot of the text, and the peer name for the feed's
     * server fills the object slot.
     */
    private void handlePublishResult(SyncResult result, Bundle extras) {
        Feed feed = this.feed;
        String selectedObj = DataSyncUtils.getPeerNameForAddress(feed.serverUid);
        String selectedMission = extras
                .getString("conversationId");
        String uid = extras.getString("conversationId");

        if (result == SyncResult.SUCCESS) {
            // Display message that it's now being published
            Log.d(TAG, "Mission item publish created for: " + uid);
            MessageSender.sendMessage(feed.uid,
                    DataSyncUtils.getLocalizedString(
                            R.string.mn_publishing_map_item, feed.name),
                    DataSyncUtils.getLocalizedString(R.string.mn_publishing_item,
                            selectedMission, selectedObj));
        } else if (result == SyncResult.OFFLINE) {
            MessageSender.sendMessage(feed.uid,
                    DataSyncUtils.getLocalizedString(R.string.mn_publish_offline,
                            selectedMission),
                    DataSyncUtils.getLocalizedString(
                            R.string.mn_publish_offline_msg,
                            selectedMission, selectedObj));
        } else if (result == SyncResult.FAILED) {
            Log.w(TAG, "Failed to publish map item for: " + uid);
            MessageSender.sendError(feed.uid,
                    DataSyncUtils.getLocalizedString(
                            R.string.mn_publishing_map_item_failed,
                            feed.name),
                    DataSyncUtils.getLocalizedString(
                            R.string.mn_publishing_item_failed,
                            selectedMission, selectedObj));
        }
    }

    public void start() {
        executor.submit(this);
    }

    @Override
    public void run() {

        // The raw GeoChat event
        String localItemEvent = extras.getString("rawCotEvent");
        // Without the raw event nothing is published, including the linked items and files.
        if (localItemEvent == null) {
            Log.e(TAG, "empty chat message encountered");
            return;
        }

        String[] uids = extras.getStringArray("plugin_chatlinks_uid");
        if (uids != null) {
            for (String uid : uids) {
                SyncResult result = chatService.publishMapItem(feed, uid, false,
                        false);
                handlePublishResult(result, extras);
            }
        }

        String[] paths = extras.getStringArray("plugin_chatlinks_files");
        if (paths != null) {
            for (String path : paths) {
                // Each path is published in its own call, and the first value of the returned map
                // is taken as the result for that file.
                Collection<SyncResult> files = mapDelegate.publishFiles(feed,
                        Collections.singletonList(new File(path))).values();
                SyncResult result = files.iterator().next();
                handlePublishResult(result, extras);
            }
        }

        // Push the GeoChat event after the map items
        CotEvent cot = CotEvent.parse(localItemEvent);
        // The chat event goes out last, after every linked item and file above has been published
        // and reported.
        chatService.publishEvent(feed, cot,
                extras.getString("conversationId"), null);
    }

}
