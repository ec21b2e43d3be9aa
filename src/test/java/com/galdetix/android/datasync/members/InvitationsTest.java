/*
 * Covers mission invitations from both sides. As owner, the test opens the invite dialog from the
 * members dialog, invites a listed user and then a typed callsign. Each invitation's role is read
 * back through the server API. As receiver, the server sends invitations to this device, first
 * with auto-accept on and then with it off, to check joining, declining and blocking. openInvite
 * depends on the mission details dialog already showing.
 */
package com.galdetix.android.datasync.members;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.MapView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talvator.datasync.DataSyncPreferences;

/** Job 23: inviting users to a mission, and invitations received. */
@RunWith(RobolectricTestRunner.class)
public class InvitationsTest {

    /**
     * The preference key is turned off inside the second test and restored in its finally block,
     * so the setting does not leak into later tests.
     */
    private static final String AUTO_ACCEPT = "datasyncAutoAcceptInvite";

    /** From the mission details: Members, then Invite Others. */
    private static String openInvite(HostSession.Session s) throws Exception {
        // Needs the Description dialog already showing, and finds the members button within it.
        find(Ui.dialog("Description").getWindow().getDecorView(), View.class,
                R.id.mission_groupMembers).performClick();
        s.settle();
        // The members dialog's negative button opens the invite dialog. The rendering after that
        // press is returned.
        return Ui.press(s, "Active members of Alpha", DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void ownerInvitesAPickedUserAndATypedCallsign() throws Exception {
        try (HostSession.Session s = HostSession.open();
                Device dave = new Device("dave-uid", "Dave")) {
            joinAsOwner(s, "Alpha");
            clickRow(s, "Alpha");
            click(s, R.id.mission_settings);
            String shown = openInvite(s);
            assertTrue(shown, shown.contains("  Invite users to Alpha\n"));
            View invite = Ui.dialog("Invite users to Alpha").getWindow().getDecorView();
            ListView users = find(invite, ListView.class, R.id.users_list);
            // With Dave the only other device open, the user list holds one row.
            assertEquals(1, users.getCount());
            users.performItemClick(users.getChildAt(0), 0, 0);
            Ui.press(s, "Invite users to Alpha");
            // Accepting the roles dialog unchanged issues the invitation, which the server reports
            // with the OWNER role.
            Ui.press(s, "Set Invite Roles");
            JSONArray invited = (JSONArray) Ui.api("GET",
                    "missions/invitations?clientUid=dave-uid", null);
            assertEquals(1, invited.length());
            assertEquals("OWNER", invited.getJSONObject(0).getJSONObject("role").getString("type"));

            // A user not seen yet, by callsign
            openInvite(s);
            // Second round: a user not in the list is invited through the callsign button.
            find(Ui.dialog("Invite users to Alpha").getWindow().getDecorView(), View.class,
                    R.id.invite_callsign).performClick();
            s.settle();
            find(Ui.dialog("Enter Callsign").getWindow().getDecorView(), EditText.class, 0)
                    .setText("Erin");
            Ui.press(s, "Enter Callsign");
            RadioButton readOnly = find(Ui.dialog("Edit role for Erin").getWindow()
                    .getDecorView(), RadioButton.class, R.id.role_readonly);
            // The read-only role is offered for a typed callsign too.
            assertTrue(readOnly.isEnabled());
            readOnly.performClick();
            Ui.press(s, "Edit role for Erin");
            // The invitation is looked up by both a client UID and the callsign Erin.
            invited = (JSONArray) Ui.api("GET",
                    "missions/invitations?clientUid=erin-uid&callsign=Erin", null);
            assertEquals(1, invited.length());
            assertEquals("READ_ONLY",
                    invited.getJSONObject(0).getJSONObject("role").getString("type"));
        }
    }

    /** Auto-accepted, declined and blocked invitations, as the server sends them. */
    @Test
    public void receivedInvitationsAutoAcceptDeclineAndBlock() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            String me = MapView.getDeviceUid();
            // One invitation for this device with a read-only role. The same body is reused for
            // every PUT below.
            String invite = "[{\"uid\":\"" + me + "\",\"role\":\"READ_ONLY\"}]";
            openMissions(s);
            Ui.api("PUT", "missions/Alpha/invite?creatorUid=host-example", invite);
            String shown = s.settle();
            // With auto-accept on, the invite is joined without a prompt, and the server lists
            // this device as a read-only subscriber.
            assertTrue(shown, shown.contains("  Joining Alpha\n"));
            assertTrue(Ui.api("GET", "missions/Alpha/subscriptions", null).toString().contains(
                    "{\"clientUid\":\"" + me + "\",\"role\":{\"type\":\"READ_ONLY\"}}"));

            // With auto-accept off, each later invite shows a Join prompt instead.
            DataSyncPreferences.set2(AUTO_ACCEPT, false);
            try {
                Ui.api("PUT", "missions/Bravo/invite?creatorUid=host-example", invite);
                shown = s.settle();
                assertTrue(shown, shown.contains("  Join Bravo?\n"));
                Ui.press(s, "Join Bravo?", DialogInterface.BUTTON_NEGATIVE);
                // Declining leaves no pending invitation for this device on the server.
                assertEquals(0, ((JSONArray) Ui.api("GET",
                        "missions/invitations?clientUid=" + me, null)).length());

                Ui.api("PUT", "missions/Bravo/invite?creatorUid=host-example", invite);
                s.settle();
                // A fresh invite brings the prompt back. Ticking block asks for its own
                // confirmation before the decline is pressed.
                find(Ui.dialog("Join Bravo?").getWindow().getDecorView(), CheckBox.class,
                        R.id.block_invites).performClick();
                s.settle();
                Ui.press(s, "Block all future invitations to Bravo?");
                Ui.press(s, "Join Bravo?", DialogInterface.BUTTON_NEGATIVE);
                Ui.api("PUT", "missions/Bravo/invite?creatorUid=host-example", invite);
                // After blocking, a third invite to Bravo raises no prompt.
                assertFalse(s.settle().contains("Join Bravo?"));
            } finally {
                DataSyncPreferences.set2(AUTO_ACCEPT, true);
            }
        }
    }
}
