package com.galdetix.android.datasync.missions;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talvator.datasync.DataSyncPreferences;

/** Jobs 2 and 3: the missions list and its refresh from the server. */
@RunWith(RobolectricTestRunner.class)
public class MissionListTest {

    @Test
    public void toolButtonShowsServerMissionsGroupsAndItems() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            seed("Bravo");
            String shown = openMissions(s);
            // The rendered text begins with the view kind and then the server row, so startsWith
            // checks their order as well as their content.
            assertTrue(shown, shown.startsWith("[drop-down]\n  127.0.0.1\n"));
            assertTrue(shown, shown.contains("\n  Alpha\n") && shown.contains("\n  Bravo\n"));
            join(s, "Bravo");
            // settle returns what is shown once pending work has run, so it also reads the view
            // after the join.
            shown = s.settle();
            assertTrue(shown, shown.contains("\n  Map Items\n") && shown.contains("\n  Files\n"));
            shown = clickRow(s, "Map Items");
            assertTrue(shown, shown.contains("\n  Hostile 1\n"));
        }
    }

    @Test
    public void refreshListsServerMissionsAndOffersItsInvitations() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            // Auto-accept is turned off so the invitation ends up as a dialog instead of joining
            // Charlie on its own.
            DataSyncPreferences.set2("datasyncAutoAcceptInvite", false);
            openMissions(s);
            // Charlie is created and the invitation is sent as the other client, so both reach
            // this device through the server.
            api("PUT", "missions/Charlie?creatorUid=" + OTHER, "{}");
            api("PUT", "missions/Charlie/invite?creatorUid=" + OTHER,
                    "[{\"uid\":\"" + MapView.getDeviceUid() + "\"}]");
            s.settle();
            // The invitation the server pushed is put off
            latestDialog().cancel();
            click(s, "Clear Missions");
            // Clear Missions asks for confirmation, and the rows are gone only after Yes, which is
            // why Alpha is checked in the reply to Yes.
            String shown = click(s, "Yes");
            assertFalse(shown, shown.contains("Alpha"));
            shown = click(s, "Refresh");
            for (String name : new String[] {"Alpha", "Bravo", "Charlie"})
                assertTrue(shown, shown.contains("\n  " + name + "\n"));
            // The invitation cancelled earlier is offered again after the refresh, besides the
            // three mission rows.
            assertTrue(shown, shown.contains("[dialog]\n  Mission Invitation\n  Join Charlie?\n"));
        }
    }
}
