/*
 * Subscribes to or leaves missions when a geofence on a map item fires. The missions are the UIDs
 * stored under the item's geofenceMissions metadata, and that metadata is also written to and read
 * from CoT details. The constructor registers with the geofence source from GeoFenceComponent, and
 * dispose unregisters. When b(du) is called, the mission UIDs are resolved to known feeds and the
 * source's entries for the geofence are handled on a posted runnable. The local device gets
 * subscribe or delete dialogs, and other items with a role type get invites when subscribing.
 */
package talvator.datasync;

import android.content.Context;
import android.content.DialogInterface;

import atak.core.akb;
import atak.core.an;
import atak.core.dk;
import atak.core.dt;
import atak.core.du;

import com.galdetix.android.geofence.component.GeoFenceComponent;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ay;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.net.http.put.PutFeedInviteRequest;
import com.galdetix.comms.CommsMapComponent;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Manages mission subscriptions based on geofence entry and exit
 */
public class GeofenceMissionHandler extends an implements akb, dt.d {

    public static final String GEOFENCE_MISSIONS_KEY = "geofenceMissions";

    private final MapView mapView;
    private final Context context;
    private final dt geofenceSource;
    /**
     * Entries already acted on. They are touched only inside the posted runnable and never
     * removed, so an entry equal to one already processed is skipped for the lifetime of this
     * handler.
     */
    private final Set<dk.a> processedMissions = new HashSet<>();

    public GeofenceMissionHandler(MapView mapView,
            Context context) {
        super(GEOFENCE_MISSIONS_KEY);
        this.mapView = mapView;
        this.context = context;
        geofenceSource = GeoFenceComponent.a()
                .f();
        geofenceSource.a(this);
    }

    @Override
    public void dispose() {
        geofenceSource.b(this);
    }

    @Override
    public void b(du geofence) {
        am item = geofence.g();
        // Items without the metadata are ignored. UIDs with no known feed are skipped, so three
        // UIDs with one unknown feed yield two feeds.
        if (!item.hasMetaValue(GEOFENCE_MISSIONS_KEY))
            return;
        ArrayList<String> missionUIDs = item
                .getMetaStringArrayList(GEOFENCE_MISSIONS_KEY);
        final List<Feed> feeds = new ArrayList<>();
        for (String uid : missionUIDs) {
            Feed feed = FeedRepository2.getInstance().getFeed(uid);
            if (feed != null)
                feeds.add(feed);
        }
        // Feeds and entries are gathered on the calling thread. The dialogs and queued requests
        // run in the runnable handed to DataSyncUtils.postRunnable.
        final List<dk.a> entries = geofenceSource.b()
                .a(geofence.f());
        DataSyncUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (dk.a entry : entries) {
                    if (!processedMissions.contains(entry)) {
                        applySubscriptions(feeds, entry);
                        processedMissions.add(entry);
                    }
                }
            }
        });
    }

    @Override
    public void a(du geofence) {
    }

    private void applySubscriptions(List<Feed> feeds, dk.a entry) {
        ay sub = entry.a();
        if (sub == null)
            return;

        // Only handle this device or items that carry a role type
        String subUid = sub.getUID();
        // Items other than this device are handled only when they carry atakRoleType metadata.
        boolean isLocalDevice = subUid.equals(MapView.getDeviceUid());
        if (!isLocalDevice && !sub.hasMetaValue("atakRoleType"))
            return;

        boolean subscribe = entry.d();
        for (Feed feed : feeds) {
            // For the local device, a dialog appears only when the server subscription state
            // differs from entry.d(); for example, subscribing to a feed that is already
            // subscribed does nothing. Other devices get an invite only when entry.d() is true,
            // and nothing is sent otherwise.
            if (isLocalDevice && feed.isSubscribedOnServer() != subscribe) {
                if (subscribe)
                    showSubscribeDialog(feed);
                else
                    new DeleteMissionDialog(feed).showDeleteDialog();
            } else if (!isLocalDevice && subscribe) {
                // Send subscription invite for remote users
                ((PublishQueue) DataSyncUtils.getSyncManager())
                        .enqueue(new PutFeedInviteRequest(feed, subUid,
                                sub.getTitle()));
            }
        }
    }

    private void showSubscribeDialog(final Feed feed) {
        FeedDetailsDialog dialog = new FeedDetailsDialog(mapView, context,
                feed);
        // When the dialog is not shown, nothing is tracked. Otherwise FeedInviteManager tracks the
        // dialog until its dismissal untracks it.
        if (!dialog.showWithMode(false))
            return;
        FeedInviteManager.getInstance().trackDialog(feed, dialog.getDialog());
        dialog.setOnDismissListener2(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        FeedInviteManager.getInstance().untrackDialog(feed);
                    }
                });
    }

    /**
     * Writes the mission list as a geofenceMissions detail with one mission child per UID, each
     * holding a uid attribute. Returns false and adds nothing when the item has no such metadata.
     */
    @Override
    public boolean a(am item,
            CotEvent event, CotDetail root) {
        if (!item.hasMetaValue(GEOFENCE_MISSIONS_KEY))
            return false;
        ArrayList<String> missionUIDs = item
                .getMetaStringArrayList(GEOFENCE_MISSIONS_KEY);
        CotDetail cotDetail = new CotDetail(GEOFENCE_MISSIONS_KEY);
        for (String uid : missionUIDs) {
            CotDetail missionDetail = new CotDetail("mission");
            missionDetail.setAttribute("uid", uid);
            cotDetail.addChild(missionDetail);
        }
        root.addChild(cotDetail);
        return true;
    }

    @Override
    public CommsMapComponent.d b(am item,
            CotEvent event, CotDetail detail) {
        // Reverses the writer above. It reads the uid attribute of every child, whatever the
        // child's name, and replaces the item's list, so m1 and m2 written out read back as the
        // same two UIDs.
        ArrayList<String> missionUIDs = new ArrayList<>();
        for (CotDetail cotDetail : detail.getChildren())
            missionUIDs.add(cotDetail.getAttribute("uid"));
        item.setMetaStringArrayList(GEOFENCE_MISSIONS_KEY, missionUIDs);
        return CommsMapComponent.d.a;
    }

    @Override
    public void b(String missionUID) {
    }
}
