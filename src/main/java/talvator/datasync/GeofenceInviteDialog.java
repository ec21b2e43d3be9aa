/*
 * Lists the users whose markers lie inside a geofence shape and lets the user invite the
 * unsubscribed ones to a feed. showInviteFor gathers the candidate markers, then show builds the
 * list through loadUsers, which pairs each marker with its newest server contact and its
 * subscription role. The positive button works in two steps: the first press switches to selecting
 * mode and requests a refresh, and the second queues one invite request per selected user. The
 * candidateMarkers, selectingRecipients and hasUnsubscribedUsers fields carry state between these
 * calls.
 */
package talvator.datasync;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import atak.core.ft;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.http.rest.ServerContact;
import com.galdetix.android.maps.MapItem;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ay;
import com.galdetix.android.maps.be;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.net.http.put.PutFeedInviteRequest;
import com.galdetix.coremap.maps.coords.GeoBounds;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.Vector2D;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GeofenceInviteDialog extends UsersDialog {

    private final List<MapItem> candidateMarkers = new ArrayList<>();
    private String geofenceName;
    private boolean selectingRecipients;
    private boolean hasUnsubscribedUsers;

    public GeofenceInviteDialog() {
        super(DataSyncUtils.mapView, DataSyncUtils.viewContext);
    }

    /**
     * Narrows first to items inside the shape's bounding box, then keeps only those that pass the
     * polygon test against the shape's vertices. Returns an empty list early when the box holds
     * nothing.
     */
    private List<MapItem> findMarkersInGeofence(final be geofence) {
        List<MapItem> ret = new ArrayList<>();
        final GeoBounds bounds = geofence.getBounds(null);

        Collection<MapItem> deepFound = super.mapView.getRootGroup().deepFindItems(bounds, null);
        if (deepFound.isEmpty())
            return ret;

        GeoPoint[] geofencePoints = geofence.getPoints();
        Vector2D[] polygon = new Vector2D[geofencePoints.length];
        for (int i = 0; i < geofencePoints.length; i++)
            polygon[i] = ft.b(geofencePoints[i]);

        Vector2D p;
        for (MapItem marker : deepFound) {
            // Only ay items that carry an atakRoleType meta value count as users; their point is
            // tested against the polygon.
            if (marker instanceof ay && marker.hasMetaValue("atakRoleType")) {
                p = ft.b(((ay) marker).getPoint());
                if (Vector2D.polygonContainsPoint(p, polygon))
                    ret.add(marker);
            }
        }
        return ret;
    }

    @Override
    protected List<MemberItem> loadUsers() {
        // Without a pending request there are no subscriptions or roles to show, so no list is
        // built.
        if (super.pendingRequest == null)
            return null;

        // Keys are the candidate UIDs and values start as null, so contacts for any other UID are
        // ignored below.
        final Map<String, ServerContact> tmp = new HashMap<>(candidateMarkers.size());
        for (MapItem m : candidateMarkers)
            tmp.put(m.getUID(), null);

        final Set<String> subscribed = super.pendingRequest.hasSubscribers()
                ? new HashSet<>(super.pendingRequest.getClientUids())
                : new HashSet<String>();

        ServerContact sc;
        for (ServerContact sc2 : ServerContactManager.getInstance().getContactsForInterface(super.commsManager)) {
            String uid = sc2.b();
            // When several contacts share a UID, the one with the larger d() value wins; for
            // example, values 5 and then 9 leave the contact with 9.
            if ((tmp.containsKey(uid)) &&
                    (((sc = tmp.get(uid)) == null) || (sc2.d() > sc.d())))
                tmp.put(uid, sc2);
        }

        MissionRole role;
        boolean isSubscribed, selected;
        this.hasUnsubscribedUsers = false;
        final long now = new CoordinatedTime().getMilliseconds();
        String roleStr;
        List<MemberItem> ret = new ArrayList<>();
        for (MapItem marker : candidateMarkers) {
            String key = marker.getUID();
            sc = tmp.get(key);
            // A marker with no server contact still gets a row, built from its title and its
            // lastUpdateTime meta value, which is 0 when absent.
            if (sc == null) {
                sc = new ServerContact(null, key, marker.getTitle(),
                        marker.getMetaLong("lastUpdateTime", 0L),
                        ServerContact.a.a, now);
            }

            role = super.pendingRequest.getRole(key);
            // A user counts as subscribed only when listed among the request's client UIDs and
            // also given a role.
            isSubscribed = subscribed.contains(key) && role != null;
            selected = isSubscribed;
            // On feeds that don't support AppVersion.STABLE, the creator is shown as owner and
            // selected even without a subscription.
            if (!super.feed.supports(AppVersion.STABLE) && super.feed.creatorUid.equals(key)) {
                role = MissionRole.OWNER;
                selected = true;
            }

            // Role is non-null here, because selected becomes true only with a role or with OWNER
            // assigned.
            if (selected)
                roleStr = role.getDisplayName();
            else {
                roleStr = super.appContext.getString(R.string.not_subscribed);
                this.hasUnsubscribedUsers = true;
            }

            // In selecting mode, already subscribed users are dropped, so only possible invitees
            // remain in the list.
            if (!selected || !this.selectingRecipients)
                ret.add(new GeofenceUserItem(super.mapView, sc, roleStr, selected));
        }
        return ret;
    }

    /**
     * Does nothing for items that aren't be shapes, and shows a toast instead of the dialog when
     * no user markers fall inside.
     */
    public void showInviteFor(Feed feed, MapItem marker) {
        if (!(marker instanceof be))
            return;

        // Stored before show so that initViews can put the name into the title.
        this.geofenceName = com.galdetix.android.util.b.a(marker);
        this.candidateMarkers.clear();
        this.candidateMarkers.addAll(this.findMarkersInGeofence((be) marker));
        if (this.candidateMarkers.isEmpty()) {
            DataSyncUtils.showToastResource(R.string.geofence_no_users);
            return;
        }

        super.show(feed);

        final Button button = super.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setText(super.appContext.getString(R.string.invite));
        // Routes the press to onClick through the button's own listener, so the dialog stays open
        // in the first step; onClick dismisses it itself after queueing invites.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeofenceInviteDialog.this.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == AlertDialog.BUTTON_POSITIVE) {
            // First press: with nobody unsubscribed there is nothing to invite; otherwise the list
            // switches to selectable mode.
            if (!selectingRecipients) {
                if (!hasUnsubscribedUsers) {
                    DataSyncUtils.showToastResource(R.string.no_users_to_invite);
                    return;
                }

                selectingRecipients = true;
                super.adapter.requestRefresh();
                super.adapter.setSelectable(true);
                super.adapter.setReadOnly(false);
                return;
            }

            List<MemberItem> selected = super.adapter.getSelectedUsers();
            if (selected.isEmpty()) {
                DataSyncUtils.showToastResource(R.string.must_select_one);
                return;
            }

            final PublishQueue queue =
                    (PublishQueue) DataSyncUtils.getSyncManager();
            PutFeedInviteRequest req;
            // Each selected user gets a separate invite carrying that item's contact UID and role.
            for (MemberItem m : selected) {
                req = new PutFeedInviteRequest(super.feed,
                        m.getContactUid(), m.getRole());
                queue.enqueue(req);
            }
            dialog.dismiss();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        super.setTitle(super.appContext.getString(
                R.string.users_within_geofence, this.geofenceName));

        // Read-only until the first invite press enables selection.
        super.adapter.setReadOnly(true);
    }

    /**
     * Summary text shows the role in white for selected users and the not-subscribed label in grey
     * for the rest.
     */
    private static class GeofenceUserItem extends MemberItem {

        private final CharSequence summaryText;

        GeofenceUserItem(MapView mapView, ServerContact sc, String roleStr,
                         boolean selected) {
            super(mapView, sc);

            String color = selected ? "#FFFFFF" : "#888888";
            this.summaryText = Html.fromHtml("<font color=\"" +
                    color + "\">" + roleStr + "</font>");
        }

        @Override
        public CharSequence getSummaryText() {
            return this.summaryText;
        }
    }
}
