/*
 * Changes that another client makes on the server reach the joined mission Alpha, and the tests
 * check that the plug-in applies them. Each change is followed by settle, so the resulting
 * notification is handled before the feed or the snapshot is checked. Some changes need a user's
 * answer: a deleted mission leaves the database only after its dialog is confirmed. A REMOVED role
 * drops the mission with no dialog.
 */
package com.galdetix.android.datasync.hostjobs;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import talvator.datasync.FeedDatabase;
import talvator.datasync.FeedRepository2;

/** Job 31: what other clients change on the server reaches the plug-in as CoT and is applied. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void changesByAnotherClientAreApplied() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            Feed alpha = join(s, "Alpha");

            cot(missionMarker("marker-1", "Hostile 1", "Alpha"));
            s.settle();
            // The marker is stored in the feed under its UID, with its callsign as the title.
            assertEquals("Hostile 1", alpha.getContent("marker-1").getTitle());

            api("PUT", "missions/Alpha/log?creatorUid=host-example",
                    "[{\"content\":\"Shift change\"}]");
            s.settle();
            assertEquals(1, alpha.getLogs().size());

            // The role change targets this device's UID; its notice must name the new role.
            api("PUT", "missions/Alpha/role?creatorUid=host-example&role=READ_ONLY"
                    + "&clientUid=" + MapView.getDeviceUid(), null);
            assertTrue(s.settle().contains("Your role in Alpha is now Read Only"));
            assertFalse(alpha.hasPermission(2));

            api("DELETE", "missions/Alpha?creatorUid=host-example", null);
            // Deleting the mission only shows a notice; the feed is still stored until the
            // dialog's positive button is pressed.
            assertTrue(s.settle().contains("'Alpha' was deleted."));
            ((AlertDialog) ShadowDialog.getLatestDialog())
                    .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            s.settle();
            assertFalse(FeedDatabase.getInstance().containsFeed(alpha));
        }
    }

    @Test
    public void changesOfOtherMissionsAreIgnoredAndRemovalLeaves() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            Feed alpha = join(s, "Alpha");

            // The marker belongs to Bravo, which is not joined, so no stored feed may hold it.
            cot(missionMarker("marker-2", "Hostile 2", "Bravo"));
            s.settle();
            for (Feed f : FeedRepository2.getInstance().getFeeds())
                assertNull(f.getName(), f.getContent("marker-2"));

            // A REMOVED role for this device drops Alpha locally once settled, without any dialog
            // press.
            api("PUT", "missions/Alpha/role?creatorUid=host-example&role=REMOVED"
                    + "&clientUid=" + MapView.getDeviceUid(), null);
            s.settle();
            assertFalse(FeedDatabase.getInstance().containsFeed(alpha));
        }
    }
}
