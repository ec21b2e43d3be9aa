/*
 * Owns one DataSyncCotEventProcessor shared with its ServerManager, and listeners added here go to
 * that processor. Map items are published by a PublishMapItemTask that is handed this manager,
 * while publish either queues the item's requests or stores them offline, depending on whether the
 * feed's server is connected. CoT events and video connections are sent straight to the server
 * instead, and updateItem records whether a feed content still matches the server.
 */
package talvator.datasync;

import android.content.Context;

import atak.core.ue;

import com.galdetix.android.maps.MapItem;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.net.http.put.PutFeedItemsRequest;
import com.galdetix.android.missionapi.net.http.put.PutMapItemsRequest;
import com.galdetix.comms.CommsMapComponent;
import com.galdetix.coremap.cot.event.CotEvent;

import gov.tak.api.video.ConnectionEntry;

/**
 * Publishes map items, CoT events and video connections to feeds, and passes on the mission
 * notifications the servers send
 */
public class TransferManager implements FeedPublisher {

    private final DataSyncCotEventProcessor notifications;
    private final ServerManager serverManager;

    public TransferManager(MapView mapView, Context context) {
        notifications = new DataSyncCotEventProcessor(mapView);
        serverManager = new ServerManager(mapView.getContext(), notifications);
    }

    public ServerManager getServerManager() {
        return serverManager;
    }

    public void addListener(ResultListener l) {
        notifications.addListener(l);
    }

    public void removeListener(ResultListener l) {
        notifications.removeListener(l);
    }

    /**
     * Publish a map item, with its attachments, to a feed
     *
     * @param skipAttachments Leave the item's attachments out
     * @param attachmentsChosen The caller already chose the attachments (the item stays on the
     *                          map either way: its publish request finds it there by UID)
     */
    public SyncResult publishMapItem(Feed feed, String uid,
            boolean skipAttachments, boolean attachmentsChosen) {
        // Only map items found by UID can be published; an unknown UID gives FAILED at once.
        am item = ClientNames.lookupMapItem(uid);
        if (item == null)
            return SyncResult.FAILED;
        publishItem(feed, item, !skipAttachments);
        // The result depends only on the connection at call time, not on anything the started task
        // does.
        return feed.isServerConnected() ? SyncResult.SUCCESS
                : SyncResult.OFFLINE;
    }

    public void publishItem(Feed feed, MapItem item, boolean withAttachments) {
        // Items of other types are skipped with no result or error.
        if (item instanceof am)
            new PublishMapItemTask(this, feed, (am) item, withAttachments)
                    .execute();
    }

    @Override
    public SyncResult publish(Feed feed, am mapItem, PutFeedItemsRequest request) {
        // Offline, the item is stored with OfflinePublisher as a ContentRequest and the extra
        // request is not kept.
        if (!feed.isServerConnected()) {
            OfflinePublisher.getInstance().store(new ContentRequest(feed, mapItem));
            return SyncResult.OFFLINE;
        }
        HandlerContext hc = DataSyncUtils.getSyncManager();
        boolean sent = hc.enqueue(new PutMapItemsRequest(feed, mapItem));
        // &= still runs the second enqueue when the first failed, so both are queued where
        // possible; SUCCESS needs both accepted.
        if (request != null)
            sent &= hc.enqueue(request);
        return sent ? SyncResult.SUCCESS : SyncResult.FAILED;
    }

    /**
     * Publish a CoT event that need not be on the map
     *
     * @param name Name of the event's item
     * @param request Request attaching files to the item (may be null)
     */
    public SyncResult publishEvent(Feed feed, CotEvent event, String name,
            PutFeedItemsRequest request) {
        if (event == null || !event.isValid())
            return SyncResult.FAILED;
        // Unlike publish, nothing is stored while offline: the event simply is not sent.
        if (!feed.isServerConnected())
            return SyncResult.OFFLINE;
        CommsMapComponent.getInstance().sendCot(feed.getServerUrl(),
                feed.getUid(), event);
        if (request != null)
            DataSyncUtils.getSyncManager().enqueue(request);
        return SyncResult.SUCCESS;
    }

    /**
     * Publish a video connection (alias) to a feed
     */
    public void publishConnection(Feed feed, ConnectionEntry entry) {
        // The event and its name come from ue.f and entry.g; a null or invalid event ends as
        // FAILED inside publishEvent, and that result is not passed back.
        publishEvent(feed, ue.f(entry), entry.g(), null);
    }

    /**
     * The map item of a feed content changed here (or was brought in line with the server)
     *
     * @param changed True if the local item now differs from the feed's
     */
    public void updateItem(Feed feed, String uid, boolean changed) {
        ChangeData content = feed.getContent(uid);
        if (content == null)
            return;
        // remote is the negation of changed, so true means the local item matches the feed's; an
        // unknown uid returns before notifyUpdate.
        content.setRemote(!changed);
        feed.notifyUpdate();
    }

    public void dispose() {
        serverManager.dispose();
    }
}
