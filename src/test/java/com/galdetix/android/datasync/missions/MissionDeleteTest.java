/*
 * Covers deleting a mission in two ways. An owner deletes it from the server, which needs both
 * confirmation switches on. A plain member deletes only the local copy, which unsubscribes this
 * device while the mission stays on the server. After a local delete, a changed description and
 * another client's CoT update must not bring the marker back. The delete helper depends on the
 * timeline being open.
 */
package com.galdetix.android.datasync.missions;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 8: delete a mission on the server or on this device (Clear Missions: MissionListTest). */
@RunWith(RobolectricTestRunner.class)
public class MissionDeleteTest {

    /** Opens the mission's delete dialog from its timeline, picks the option, confirms. */
    private static void delete(HostSession.Session s, String button, String option,
            boolean bothSwitches) throws Exception {
        // The button and option are matched by their text. Switch 1 is always turned on, and
        // switch 2 only when bothSwitches is true.
        click(s, button);
        click(s, option);
        ((Switch) dialog().findViewById(R.id.toggleSwitch1)).setChecked(true);
        ((Switch) dialog().findViewById(R.id.toggleSwitch2)).setChecked(bothSwitches);
        click(s, "Confirm");
    }

    @Test
    public void ownerDeletesTheMissionOnTheServerOnceBothSwitchesAreOn() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            seed("Bravo");
            joinAsOwner(s, "Bravo");
            // Opens the timeline, then dismisses the dialog that appears with OK.
            click(s, "Timeline");
            click(s, "OK");
            // With only the first switch on, the delete is refused with a toast and the mission
            // stays on the server.
            delete(s, "Delete", "Delete the mission from the server", false);
            assertEquals("Turn on both switches to confirm", ShadowToast.getTextOfLatestToast());
            assertTrue(api("GET", "missions", null).contains("\"Bravo\""));
            delete(s, "Delete", "Delete the mission from the server", true);
            assertFalse(api("GET", "missions", null).contains("\"Bravo\""));
            // After the server delete, the feed is gone on this device too.
            assertNull(feed("Bravo"));
            assertNull(s.view.a("marker-1"));
        }
    }

    @Test
    public void deleteOnThisDeviceLeavesTheMissionOnTheServer() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            seed("Bravo");
            join(s, "Bravo");
            click(s, "Timeline");
            click(s, "OK");
            // The local delete uses both switches and the Leave button.
            delete(s, "Leave", "Delete local content only", true);
            assertFalse(feed("Bravo").isSubscribed());
            // Both the local and the server subscription flags drop.
            assertFalse(feed("Bravo").isSubscribedOnServer());
            assertNull(s.view.a("marker-1"));
            assertTrue(api("GET", "missions", null).contains("\"Bravo\""));
            assertFalse(api("GET", "missions/Bravo/subscriptions", null)
                    .contains(MapView.getDeviceUid()));
            // A later change of the mission's description does not fill it again
            api("PUT", "missions/Bravo?creatorUid=host-example", "{\"description\":\"Moved\"}");
            // Waits until the new description reaches this device's feed. The extra settle lets
            // any follow-up work run before the map is checked.
            until(s, () -> "Moved".equals(feed("Bravo").getDescription()));
            s.settle();
            assertNull(s.view.a("marker-1"));
            // nor does another client's update of the marker over CoT
            cot(missionMarker("marker-1", "Hostile 1", "Bravo"));
            s.settle();
            assertNull(s.view.a("marker-1"));
        }
    }
}
