/*
 * Covers the members dialog of mission Alpha from two roles. An owner changes one member's role,
 * removes another, and checks the server's subscription list. A plain subscriber sees the edit and
 * delete controls hidden, and once the server sets its role to REMOVED, the mission drops from its
 * list. openMembers opens the members dialog from the mission row.
 */
package com.galdetix.android.datasync.members;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 22: a mission's members and their roles. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {

    /** Opens the members dialog from the mission's details; returns its list. */
    private static ListView openMembers(HostSession.Session s) throws Exception {
        clickRow(s, "Alpha");
        click(s, R.id.mission_settings);
        find(Ui.dialog("Description").getWindow().getDecorView(), View.class,
                R.id.mission_groupMembers).performClick();
        s.settle();
        // The list is returned so callers can reach each row's role and delete buttons.
        return find(Ui.dialog("Active members of Alpha").getWindow().getDecorView(),
                ListView.class, R.id.users_list);
    }

    @Test
    public void ownerChangesARoleAndRemovesAUser() throws Exception {
        try (HostSession.Session s = HostSession.open();
                Device bob = new Device("bob-uid", "Bob");
                Device carl = new Device("carl-uid", "Carl")) {
            // Bob and Carl subscribe through the API before this device joins, so both are
            // members.
            Ui.api("PUT", "missions/Alpha/subscription?clientUid=bob-uid", null);
            Ui.api("PUT", "missions/Alpha/subscription?clientUid=carl-uid", null);
            String shown = joinAsOwner(s, "Alpha");
            // The owner join reports the role change in the rendering.
            assertTrue(shown, shown.contains("  Your role in Alpha is now Owner\n"));
            ListView users = openMembers(s);
            shown = s.settle();
            assertTrue(shown, shown.contains("  Bob\n") && shown.contains("  Carl\n"));

            // The role dialog opened from row 0 is titled for Bob, so that row is Bob's.
            users.getChildAt(0).findViewById(R.id.edit_role).performClick();
            s.settle();
            View roles = Ui.dialog("Edit role for Bob").getWindow().getDecorView();
            // For an owner, every role is selectable: both lower roles stay enabled.
            assertTrue(find(roles, RadioButton.class, R.id.role_readonly).isEnabled());
            assertTrue(find(roles, RadioButton.class, R.id.role_subscriber).isEnabled());
            find(roles, RadioButton.class, R.id.role_owner).performClick();
            Ui.press(s, "Edit role for Bob");
            // Row 1's delete asks for confirmation before the user is removed.
            users.getChildAt(1).findViewById(R.id.delete_user).performClick();
            s.settle();
            shown = Ui.press(s, "Remove a user from the feed?");
            assertTrue(shown, shown.contains("  Bob\n  ") && shown.contains("  Owner\n  Carl\n"));

            // The server's list, in its own order, holds the creator, Bob promoted to owner, and
            // this device; Carl is no longer on it.
            assertEquals("[{\"clientUid\":\"host-example\",\"role\":{\"type\":\"OWNER\"}},"
                    + "{\"clientUid\":\"bob-uid\",\"role\":{\"type\":\"OWNER\"}},"
                    + "{\"clientUid\":\"" + MapView.getDeviceUid()
                    + "\",\"role\":{\"type\":\"OWNER\"}}]",
                    Ui.api("GET", "missions/Alpha/subscriptions", null).toString());
        }
    }

    /** A subscriber may not edit roles; removed by an owner, it drops the mission. */
    @Test
    public void subscriberCannotEditRolesAndIsRemovedByTheServer() throws Exception {
        try (HostSession.Session s = HostSession.open();
                Device bob = new Device("bob-uid", "Bob")) {
            Ui.api("PUT", "missions/Alpha/subscription?clientUid=bob-uid", null);
            join(s, "Alpha");
            ListView users = openMembers(s);
            // A subscriber's rows have both controls set to GONE, not just disabled.
            assertEquals(View.GONE,
                    users.getChildAt(0).findViewById(R.id.edit_role).getVisibility());
            assertEquals(View.GONE,
                    users.getChildAt(0).findViewById(R.id.delete_user).getVisibility());

            // Acts as another client: the creator sets this device's role to REMOVED.
            Ui.api("PUT", "missions/Alpha/role?clientUid=" + MapView.getDeviceUid()
                    + "&role=REMOVED&creatorUid=host-example", null);
            // Only the drop-down part of the rendering is checked, so text in a dialog cannot
            // satisfy or fail the asserts.
            String shown = Ui.dropDown(openMissions(s));
            assertFalse(shown, shown.contains("\n  Alpha\n"));
            assertTrue(shown, shown.contains("\n  Bravo\n"));
        }
    }
}
