package talvator.datasync;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ay;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.util.List;

/**
 * Watches received CoT events for items that belong to feeds
 */
public class DataSyncCotListener implements com.galdetix.comms.b {
    /**
     * Watches incoming CoT for items that belong to feeds, marks them as changed locally or
     * remotely, and notifies sync listeners.
     */
    private static final String TAG = "DataSyncCotLogger";

    private final MapView mapView;

    public DataSyncCotListener(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void a(CotEvent evt, String serverFrom, String connectAddr) {
        // Only events for items that belong to a feed are handled
        List<Feed> feeds = FeedRepository2.getInstance()
                .findFeeds(evt.getUID());
        // Events whose UID is in no feed are dropped before any logging or work.
        if (feeds.isEmpty())
            return;

        Log.d(TAG,
                "Received: " + evt.getUID() + "/" + evt.getType() + " from "
                        + serverFrom
                        + (connectAddr != null ? " (" + connectAddr + ")" : ""));

        // Is mission item from this server
        boolean isFromSource = false;
        if (connectAddr != null && serverFrom != null) {
            // serverFrom is expected as "host:port:protocol"; any other shape leaves the event
            // counted as not from the source.
            String[] split = serverFrom.split(":");
            if (split.length == 3) {
                com.galdetix.comms.k addr = com.galdetix.comms.k.b(connectAddr);
                isFromSource = FileSystemUtils.isEquals(addr.a(), split[0])
                        &&
                        FileSystemUtils.isEquals(addr.b(), split[1]) &&
                        addr.c() == DataSyncUtils.parseIntOrDefault(split[2], -1);
            }
        }

        // Map item the event involves (if any)
        am item = DataSyncUtils.findMapItem(evt.getUID());

        // Build sync data for broadcast
        CotEventData syncData = item != null ? CotEventData.fromMapItem(item)
                : new CotEventData(evt);

        // Loop through each feed with the same UID as the item
        boolean msgSent = false;
        for (Feed feed : feeds) {
            // Find the corresponding mission item
            com.galdetix.android.missionapi.model.json.MapItemContent changeData = (com.galdetix.android.missionapi.model.json.MapItemContent) feed
                    .getContent(evt.getUID());
            if (changeData == null
                    || !((ChangeData) changeData)
                            .isValid())
                continue;
            // The state only changes when it flips, so repeat events from the same origin raise no
            // toast and no refresh.
            if (((ChangeData) changeData).isRemote() == isFromSource) {
                // Update the "remote" state of the mission item
                ((ChangeData) changeData).setRemote(!isFromSource);
                // Toast message here notifying that this datasync map item has been changed
                // remotely (but only send one)
                if (!isFromSource && !msgSent) {
                    DataSyncUtils.showToastResource(
                            R.string.mission_item_updated_remotely,
                            com.galdetix.android.util.b.a(item));
                    msgSent = true;
                }
                DataSyncUtils.triggerNotify();
            }
            // This runs for every matching feed, whether or not the remote state flipped.
            SyncRegistry.getInstance().notifyChanged(syncData);

            feed.refresh();
        }

        ay anchor;
        if (item instanceof ay) {
            anchor = (ay) item;
        } else if (item instanceof com.galdetix.android.maps.a) {
            // Use the anchor item of a shape
            anchor = ((com.galdetix.android.maps.a) item).getAnchorItem();
        } else {
            // Only point items and shapes have an anchor with toolbar items to unregister.
            return;
        }
        // Unregister the toolbar items attached to the anchor
        for (com.galdetix.android.toolbars.k tbi : (List<com.galdetix.android.toolbars.k>) (List) com.galdetix.android.toolbars.k
                .d(anchor)) {
            SyncRegistry.getInstance().unregister(tbi);
        }
    }

    public void dispose() {
    }

    @Override
    public void a(CotEvent cotEvent, String s) {
    }

    @Override
    public void a(CotEvent cotEvent, String[] strings) {
    }
}
