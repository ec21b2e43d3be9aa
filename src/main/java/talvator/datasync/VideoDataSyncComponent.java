package talvator.datasync;

import android.os.Bundle;

import atak.core.akb;
import atak.core.an;
import atak.core.ao;
import atak.core.bm;
import atak.core.bn;
import atak.core.tu;
import atak.core.tv;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.comms.CommsMapComponent;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import gov.tak.api.video.ConnectionEntry;

import java.util.HashSet;
import java.util.Set;

/**
 * Handle Video related types differently from other CoT
 */
public class VideoDataSyncComponent implements akb {

    /**
     * Shared by every instance and only touched in this class, always under a lock on the set
     * itself. Nothing here removes a UID, so recorded UIDs stay until the process ends.
     */
    private static final Set<String> videoUids =  new HashSet<>();

    private final VideoCotHandler cotHandler;

    /**
     * Both this "__video" listener and the b-i-v handler below feed recordConnection, so a UID is
     * recorded whichever path delivers the event.
     */
    private final an videoListener =
            new an("__video") {
                @Override
                public boolean a(am item, CotEvent event,
                        CotDetail detail) {
                    return false;
                }

                @Override
                public CommsMapComponent.d b(am item, CotEvent event,
                        CotDetail detail) {
                    recordConnection(event, detail);
                    return CommsMapComponent.d.d;
                }
            };

    public VideoDataSyncComponent(MapView mapView) {
        cotHandler = new VideoCotHandler(mapView);
        ao.a().a(videoListener);
        bn.a().a(cotHandler);
    }

    /**
     * Check if the connection UID has been recorded from received video CoT
     * @param entry Connection entry
     * @return True if it exists
     */
    public static boolean containsConnection(ConnectionEntry entry) {
        // A null entry or an empty UID reports false without taking the lock.
        String uid = entry != null ? entry.v() : null;
        if (FileSystemUtils.isEmpty(uid))
            return false;
        synchronized (videoUids) {
            return videoUids.contains(uid);
        }
    }

    /**
     * Record connection UID in-memory when receiving video via CoT
     * @param event CoT event
     * @param detail CoT detail
     */
    private void recordConnection(CotEvent event,
            CotDetail detail) {
        // Only details with a ConnectionEntry child are recorded. If the entry has no uid
        // attribute or an empty one, the event UID is used instead.
        detail = detail.getChild("ConnectionEntry");
        if (detail != null) {
            String uid = detail.getAttribute("uid");
            if (FileSystemUtils.isEmpty(uid))
                uid = event.getUID();
            if (!FileSystemUtils.isEmpty(uid)) {
                synchronized (videoUids) {
                    videoUids.add(uid);
                }
            }
        }
    }

    @Override
    public void dispose() {
        // Unregisters the same listener and handler instances that the constructor registered.
        ao.a().b(videoListener);
        bn.a().b(cotHandler);
    }

    /**
     * Handle video CoT types (b-i-v) separately from the other CoT handlers
     */
    private class VideoCotHandler extends bm {

        private final tu dispatcher;

        protected VideoCotHandler(MapView view) {
            // This handler is registered only for the "b-i-v" event type.
            super(view, new String[] {"b-i-v"});
            tv helper = new tv(view);
            helper.dispose();
            dispatcher = new tu(view, helper);
        }

        @Override
        public CommsMapComponent.d a(CotEvent event,
                Bundle bundle) {
            // The UID is recorded only when the base handler returns d.a. The dispatcher still
            // gets the event whatever that result was.
            if (super.a(event, bundle) == CommsMapComponent.d.a) {
                // Pull out connection entry and record it's UID for content filtering
                CotDetail detail = event.findDetail("__video");
                if (detail != null)
                    recordConnection(event, detail);
            }
            return dispatcher.a(event, bundle);
        }
    }
}
