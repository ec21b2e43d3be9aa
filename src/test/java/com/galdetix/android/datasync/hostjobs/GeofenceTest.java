/*
 * Walks one geofence through its whole life in a single HostSession. Another client's CoT draws a
 * fence bound to Alpha; then the self marker is moved and the fence check is called explicitly
 * after each move. Settle snapshots and server API queries verify each step. The order of steps
 * matters: Alpha is joined before the invitations, its default role is set before the area invite,
 * and the walk out comes last. The geofences object is fetched once and reused for every check.
 */
package com.galdetix.android.datasync.hostjobs;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import atak.core.dt;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.receiver.DataSyncReceiver;
import com.galdetix.android.geofence.component.GeoFenceComponent;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.be;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.GeoPointMetaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import talvator.datasync.FeedRepository2;
import talvator.datasync.GeofenceInviteDialog;

/** Job 34: a geofence tied to a mission prompts to join or leave, and invites users inside. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    @Test
    public void enteringPromptsToJoinLeavingToLeaveAndTeamMembersInsideAreInvited()
            throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            // Showing the missions fills the repository with the server's missions, so Alpha's UID
            // can be found. If no feed is named Alpha, alpha stays null and the fence XML carries
            // "null".
            s.send(new Intent(DataSyncReceiver.SHOW_MISSIONS));
            String alpha = null;
            for (Feed f : FeedRepository2.getInstance().getFeeds())
                if (f.getName().equals("Alpha"))
                    alpha = f.getUid();
            // Another client draws a 1 km geofence for the mission at 1N 2E
            cot(event("fence-1", "u-d-c-c", "<contact callsign=\"Area\"/>"
                    + "<__geofence boundingSphere=\"1000\"/><geofenceMissions><mission uid=\""
                    + alpha + "\"/></geofenceMissions>"));
            s.settle();
            // This is read only after settling, so the fence event has been handled; the same
            // object then runs every check below.
            dt geofences = GeoFenceComponent.a().f();

            // This device walks in: the mission's details offer to join
            s.view.getSelfMarker().a(GeoPointMetaData.wrap(new GeoPoint(1.0, 2.001)));
            // The check is called directly after each move, so the test never waits on a periodic
            // pass.
            geofences.check(s.view);
            String shown = s.settle();
            // The Join entry must end the snapshot, meaning this dialog is the last thing shown.
            assertTrue(shown, shown.contains("[dialog]\n  Alpha\n") && shown.endsWith("  Join\n"));
            ((AlertDialog) ShadowDialog.getLatestDialog())
                    .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            s.settle();
            // Pressing Join must subscribe this device's UID on the server.
            assertTrue(api("GET", "missions/Alpha/subscriptions", null)
                    .contains(MapView.getDeviceUid()));

            // A team member comes in and is invited; a plain item inside is not
            cot(event("user-2", "a-f-G-U-C",
                    "<contact callsign=\"Two\"/><__group role=\"Team Member\" name=\"Cyan\"/>"));
            s.settle();
            geofences.check(s.view);
            s.settle();
            // user-2 carries a Team Member group role and gets an Alpha invitation; OTHER has no
            // such role and gets none.
            assertTrue(api("GET", "missions/invitations?clientUid=user-2", null)
                    .contains("\"missionName\":\"Alpha\""));
            assertFalse(api("GET", "missions/invitations?clientUid="
                    + OTHER, null).contains("Alpha"));

            // Users inside a mission's area are invited from it with the mission's default role
            api("PUT", "missions/Alpha?creatorUid=host-example",
                    "{\"defaultRole\":{\"type\":\"READ_ONLY\"}}");
            be area = new be("area-1", "u-d-f");
            // The rectangle spans 0.9–1.1N and 1.9–2.1E, enclosing the fence centre at 1N 2E.
            area.setPoints(new GeoPoint[] {new GeoPoint(0.9, 1.9), new GeoPoint(0.9, 2.1),
                    new GeoPoint(1.1, 2.1), new GeoPoint(1.1, 1.9)});
            s.view.getRootGroup().addItem(area);
            new GeofenceInviteDialog().showInviteFor(
                    FeedRepository2.getInstance().getFeed(alpha), area);
            s.settle();
            AlertDialog users = (AlertDialog) ShadowDialog.getLatestDialog();
            // The first positive press leads to a list in the same dialog. Row 0 is picked, and a
            // second positive press sends the invitation.
            users.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            s.settle();
            list(users.getWindow().getDecorView()).performItemClick(null, 0, 0);
            users.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            s.settle();
            assertTrue(api("GET", "missions/invitations?clientUid=user-2", null)
                    .contains("\"role\":{\"type\":\"READ_ONLY\"}"));

            // This device walks out: leaving the mission is offered
            s.view.getSelfMarker().a(GeoPointMetaData.wrap(new GeoPoint(1.1, 2.1)));
            geofences.check(s.view);
            shown = s.settle();
            assertTrue(shown, shown.contains("[dialog]\n  Delete Alpha\n"));
        }
    }
}
