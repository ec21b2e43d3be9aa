/*
 * Covers creating, joining, syncing and leaving missions through the missions list and its
 * dialogs. Server state is set up through api and seed, and the results are checked on the server,
 * on the local feed and in the toasts. ChatPlugin instances record chat-room broadcasts, so join
 * and leave can be checked against the mission's chat room. Restarts show which state survives
 * reloading.
 */
package com.galdetix.android.datasync.missions;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galdetix.android.contact.n;
import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.FileContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Arrays;

/** Jobs 4 to 7: create, join, sync and leave a mission. */
@RunWith(RobolectricTestRunner.class)
public class MissionJoinTest {

    /**
     * The actions the ChatPlugin helpers are built with. Each heard entry is the action followed
     * by the room.
     */
    private static final String JOIN_CHAT = "com.galdetix.android.takchat.api.JOIN_CHATROOM";
    private static final String LEAVE_CHAT = "com.galdetix.android.takchat.api.LEAVE_CHATROOM";

    @Test
    public void createMissionInAServerGroupAndOwnIt() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            // Mission Echo, created by another client in group Team_One, makes that group known to
            // the server.
            api("PUT", "missions/Echo?creatorUid=" + OTHER, "{\"groups\":[\"Team_One\"]}");
            // The plug-in reads the server's groups when it starts
            s.restart();
            openMissions(s);
            click(s, "Add");
            click(s, "Create New Mission");
            ((EditText) dialog().findViewById(R.id.mission_name)).setText("Delta");
            ((EditText) dialog().findViewById(R.id.mission_desc)).setText("Recon");
            // The group name shows with the underscore as a space and is preselected.
            assertEquals("Team One",
                    ((TextView) dialog().findViewById(R.id.mission_group)).getText().toString());
            // The created mission is listed and stored as delta, lower case, though Delta was
            // typed.
            assertTrue(click(s, "Done").contains("\n  delta\n"));
            String mission = api("GET", "missions/delta", null);
            assertTrue(mission, mission.contains("\"description\":\"Recon\"")
                    && mission.contains("\"groups\":[\"Team_One\"]"));
            // The creator is subscribed as owner.
            assertTrue(api("GET", "missions/delta/subscriptions", null).contains(
                    "{\"clientUid\":\"" + MapView.getDeviceUid() + "\",\"role\":{\"type\":\"OWNER\"}}"));
            assertTrue(feed("delta").isSubscribed());
            // The same name again is refused and the dialog stays for a correction
            click(s, "Add");
            click(s, "Create New Mission");
            ((EditText) dialog().findViewById(R.id.mission_name)).setText("DELTA");
            // The name check ignores case: DELTA collides with delta, and the create dialog stays
            // open.
            assertTrue(click(s, "Done").contains("[dialog]\n  Create New Mission\n"));
            assertEquals("A mission with this name already exists",
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void joinFetchesContentsAndJoinsTheChatRoom() throws Exception {
        try (HostSession.Session s = HostSession.open();
                ChatPlugin chat = new ChatPlugin(JOIN_CHAT)) {
            // The chat room is set on the server before the join, so the join can pass it on.
            api("PUT", "missions/Bravo?creatorUid=host-example",
                    "{\"chatRoom\":\"bravo@conference.local\"}");
            seed("Bravo");
            join(s, "Bravo");
            String shown = s.settle();
            // The joined mission opens
            assertTrue(shown, shown.contains("\n  Bravo mission\n"));
            assertTrue(api("GET", "missions/Bravo/subscriptions", null)
                    .contains(MapView.getDeviceUid()));
            assertTrue(feed("Bravo").isSubscribed());
            assertNotNull(s.view.a("marker-1"));
            // The seeded file is listed in the feed by name.
            assertEquals("notes.txt", feed("Bravo").getFiles().get(0).getName());
            // Exactly one chat broadcast is expected: the join action with the mission's room.
            assertEquals(Arrays.asList(JOIN_CHAT + " bravo@conference.local"), chat.heard);
        }
    }

    @Test
    public void protectedMissionJoinsOnlyWithItsPassword() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            api("PUT", "missions/Foxtrot?creatorUid=" + OTHER, "{\"password\":\"s3cret\"}");
            openMissions(s);
            clickRow(s, "Foxtrot");
            click(s, "Join");
            ((EditText) dialog().findViewById(R.id.mission_password)).setText("nope");
            String shown = click(s, "Done");
            assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
            // After the wrong password, the prompt is showing again for a second try.
            assertTrue(shown, shown.contains("[dialog]\n  Enter the password for Foxtrot\n"));
            assertFalse(api("GET", "missions/Foxtrot/subscriptions", null)
                    .contains(MapView.getDeviceUid()));
            ((EditText) dialog().findViewById(R.id.mission_password)).setText("s3cret");
            click(s, "Done");
            assertTrue(api("GET", "missions/Foxtrot/subscriptions", null)
                    .contains(MapView.getDeviceUid()));
            assertTrue(feed("Foxtrot").isSubscribed());
        }
    }

    @Test
    public void syncDownloadsTheWholeMissionAndFullSyncKeepsIt() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            seed("Bravo");
            join(s, "Bravo");
            // Files wait to be downloaded: Sync lists them
            String listed = downloadAll(s);
            assertFalse(listed, listed.contains("notes.txt"));
            FileContent file = feed("Bravo").getFiles().get(0);
            // The local file holds the seeded text.
            assertEquals("Road closed", new String(Files.readAllBytes(file.getLocalFile().toPath())));
            assertNotNull(s.view.a("marker-1"));
            // Nothing left to download: Sync in the mission asks for a full sync
            openMissions(s);
            // With nothing pending, Sync offers a full sync instead of a list.
            String shown = click(s, "Sync");
            assertTrue(shown, shown.contains(
                    "[dialog]\n  Full Sync\n  Download all content for Bravo now?\n"));
            click(s, "OK");
            assertTrue(feed("Bravo").getFiles().get(0).isDownloaded());
            assertNotNull(s.view.a("marker-1"));
            // After a restart the file is still known as downloaded
            s.restart();
            // The downloaded state is read back after restart rather than held in memory.
            assertTrue(feed("Bravo").getFiles().get(0).isDownloaded());
        }
    }

    @Test
    public void leaveUnsubscribesAndLeavesTheChatRoom() throws Exception {
        try (HostSession.Session s = HostSession.open();
                ChatPlugin chat = new ChatPlugin(LEAVE_CHAT)) {
            api("PUT", "missions/Bravo?creatorUid=host-example",
                    "{\"chatRoom\":\"bravo@conference.local\"}");
            join(s, "Bravo");
            click(s, "Settings");
            ((CheckBox) dialog().findViewById(R.id.subscribed)).setChecked(false);
            // Saving with subscribed unchecked unsubscribes this device on the server.
            click(s, "Save");
            assertFalse(api("GET", "missions/Bravo/subscriptions", null)
                    .contains(MapView.getDeviceUid()));
            assertFalse(feed("Bravo").isSubscribedOnServer());
            // The left mission is no longer a contact of the contact list
            assertNull(n.a().b(feed("Bravo").getUid()));
            // Exactly one chat broadcast is expected: the leave action for the mission's room.
            assertEquals(Arrays.asList(LEAVE_CHAT + " bravo@conference.local"), chat.heard);
            // Another client's marker in the mission stays off the map, after a restart too
            cot(missionMarker("truck-21", "Truck 21", "Bravo"));
            s.restart();
            assertNull(s.view.a("truck-21"));
        }
    }
}
