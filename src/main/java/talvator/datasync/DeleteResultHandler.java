/*
 * Reacts to completed delete requests for a mission feed's external data, files, items and logs,
 * and to the deletion of a whole feed. The four content handlers share one shape. Each collects
 * the requested keys for which feed.I0 returns non-null, calls feed.notifyUpdate when that list is
 * not empty, and sends a notification and mostly a toast with the count. It then passes the feed,
 * request and collected keys to every listener of the matching interface from manager. Failures
 * inside that sequence are logged and swallowed, and the listener loop after it still runs.
 */
package talvator.datasync;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.net.http.delete.DeleteExternalDataRequest;
import com.galdetix.android.missionapi.net.http.delete.DeleteFeedFilesRequest;
import com.galdetix.android.missionapi.net.http.delete.DeleteFeedItemsRequest;
import com.galdetix.android.missionapi.net.http.delete.DeleteFeedLogsRequest;
import com.galdetix.android.missionapi.net.http.delete.DeleteFeedRequest;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.util.ArrayList;
import java.util.List;

public class DeleteResultHandler extends DataSyncRestResultHandler {

    private final static String TAG = "DeleteResultHandler";

    public DeleteResultHandler(HandlerContext handlerContext) {
        super(handlerContext);
    }

    /**
     * Listeners receive only the UIDs that feed.I0 found, not every requested UID. For a request
     * of three UIDs where one lookup returns null, the notification reports 2 and listeners get a
     * two-element list.
     */
    void handleDeleteExternalData(DeleteExternalDataRequest request,
            ApiResponse response) {
        final Feed feed = request.getFeed();
        List<String> missionEDItems = new ArrayList<>();
        try {
            List<String> uids = request.getUIDs();
            for (String uid : uids) {
                Object externalData = feed.I0(uid);
                if (externalData != null)
                    missionEDItems.add(uid);
            }
            // An empty list is logged as an error, but the notification and toast still follow and
            // report zero.
            if (!FileSystemUtils.isEmpty(missionEDItems))
                feed.notifyUpdate();
            else
                Log.e(TAG,
                        "Mission external data - none removed");
            Log.d(TAG, "Deleted Mission external data: " + request);
            MessageSender.sendNotification(feed.getUid(),
                    DataSyncUtils.getLocalizedString(R.string.mn_remove_content_success, feed.getName()),
                    DataSyncUtils.getLocalizedString(R.string.mn_removed_items_num,
                            missionEDItems.size()));
            DataSyncUtils.showToastResource(R.string.removed_items_from_mission);
        } catch (Exception e) {
            Log.e(TAG, "Failed to remove item", e);
        }

        // Runs outside the try. When the block threw partway, listeners get whatever was collected
        // before the failure, possibly an empty list.
        for (Listener c : manager.getListeners()) {
            if (c instanceof ExternalDataHandler)
                ((ExternalDataHandler) c).deleteExternalData(feed,
                        request, missionEDItems);
        }
    }

    /**
     * Unlike the content handlers, this neither looks up content nor catches exceptions.
     */
    void handleDeleteFeed(DeleteFeedRequest request, ApiResponse response) {

        Feed feed = request.getFeed();

        // The key combines the request's server endpoint and the feed name. It is used both for
        // the notification and for removing the subscription.
        String feedKey = FeedUtils.buildFeedUID(DataSyncUtils.getEndpointFromUrl(request.getServerURL()).toString(),
                feed.name);
        MessageSender.sendNotification(feedKey,
                DataSyncUtils.getLocalizedString(R.string.mn_deleted_mission, feed.name),
                DataSyncUtils.getLocalizedString(
                        R.string.mn_deleted_mission_msg,
                        feed.name, request.getServerURL()));

        // Removed before the listeners run, so onFeedDeleted is called after the subscription is
        // gone.
        SubscriptionUtils.removeSubscription(feedKey);

        for (Listener c : manager.getListeners()) {
            if (c instanceof MissionChangeListener)
                ((MissionChangeListener) c).onFeedDeleted(feed,
                        request, feedKey);
        }

    }

    void handleDeleteFeedFiles(DeleteFeedFilesRequest request,
            ApiResponse response) {

        final Feed feed = request.getFeed();
        List<String> missionDeleteFileItems = new ArrayList<>();
        try {
            List<String> hashes = request.getHashes();
            for (String hash : hashes) {
                Object externalData = feed.I0(hash);
                if (externalData != null)
                    missionDeleteFileItems.add(hash);
            }
            if (!FileSystemUtils.isEmpty(missionDeleteFileItems))
                feed.notifyUpdate();
            else
                Log.e(TAG, "Mission files deleted - none removed");
            Log.d(TAG, "Deleted Mission Files: " + request);
            // The toast is skipped when the request replaces files, while the notification is
            // still sent.
            if (!request.isReplacing()) {
                DataSyncUtils.showToastResource(R.string.removed_files_from_mission);
            }

            MessageSender.sendNotification(feed.getUid(),
                    DataSyncUtils.getLocalizedString(R.string.mn_remove_content_success, feed.getName()),
                    DataSyncUtils.getLocalizedString(R.string.mn_removed_files_num,
                            missionDeleteFileItems.size()));
        } catch (Exception e) {
            Log.e(TAG, "Failed to remove item", e);
        }
        // Only FileListener instances are told; other listener types in the list are passed over.
        for (Listener c : manager.getListeners()) {
            if (c instanceof FileListener)
                ((FileListener) c).onDeleteFeedFiles(feed, request, missionDeleteFileItems);
        }

    }

    /**
     * Same sequence as external data deletion, reported to FeedRequestListener instances.
     */
    void handleDeleteFeedItems(DeleteFeedItemsRequest request,
            ApiResponse response) {
        final Feed feed = request.getFeed();
        List<String> missionItems = new ArrayList<>();
        try {
            List<String> uids = request.getUIDs();
            for (String uid : uids) {
                Object externalData = feed.I0(uid);
                if (externalData != null)
                    missionItems.add(uid);
            }
            if (!FileSystemUtils.isEmpty(missionItems))
                feed.notifyUpdate();
            else
                Log.e(TAG, "Mission items deleted - none removed");
            Log.d(TAG, "Deleted Mission Items: " + request);

            MessageSender.sendNotification(feed.getUid(),
                    DataSyncUtils.getLocalizedString(R.string.mn_remove_content_success, feed.getName()),
                    DataSyncUtils.getLocalizedString(R.string.mn_removed_items_num,
                            missionItems.size()));
            DataSyncUtils.showToastResource(R.string.removed_items_from_mission);
        } catch (Exception e) {
            Log.e(TAG, "Failed to remove item", e);
        }
        for (Listener c : manager.getListeners()) {
            if (c instanceof FeedRequestListener)
                ((FeedRequestListener) c).onDeleteFeedItems(feed,
                        request, missionItems);
        }
    }

    /**
     * Collects log UIDs the same way and reports them to FeedLogsCallback instances. Here the
     * notification is sent before the debug log.
     */
    void handleDeleteFeedLogs(DeleteFeedLogsRequest request,
            ApiResponse response) {

        final Feed feed = request.getFeed();
        List<String> missionDeleteLogItems = new ArrayList<>();
        try {
            List<String> uids = request.getUIDs();
            for (String uid : uids) {
                Object externalData = feed.I0(uid);
                if (externalData != null)
                    missionDeleteLogItems.add(uid);
            }
            if (!FileSystemUtils.isEmpty(missionDeleteLogItems))
                feed.notifyUpdate();
            else
                Log.e(TAG, "Mission files deleted - none removed");
            MessageSender.sendNotification(feed.getUid(),
                    DataSyncUtils.getLocalizedString(R.string.mn_remove_content_success, feed.getName()),
                    DataSyncUtils.getLocalizedString(R.string.mn_removed_logs_num,
                            missionDeleteLogItems.size()));
            Log.d(TAG, "Deleted Mission logs: " + request);
            DataSyncUtils.showToastResource(R.string.removed_logs_from_mission);
        } catch (Exception e) {
            Log.e(TAG, "Failed to remove item", e);
        }

        for (Listener c : manager.getListeners()) {
            if (c instanceof FeedLogsCallback)
                ((FeedLogsCallback) c).onDeleteFeedLogs(feed,
                        request, missionDeleteLogItems);
        }
    }

}
