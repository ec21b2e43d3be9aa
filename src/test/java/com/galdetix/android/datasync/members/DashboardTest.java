/*
 * Covers the mission dashboard seen by an owner. Another device adds an item, and the test checks
 * the unread counts, marks the item read and taps the change so its item gets focus. It then edits
 * the mission details through a chain of dialogs and checks the server's copy and the locally kept
 * settings. A second test checks that two refresh requests for the same feed, made back to back,
 * both reach the server.
 */
package com.galdetix.android.datasync.members;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.Feed;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import talvator.datasync.ChangeData;
import talvator.datasync.DataSyncUtils;

/** Job 10: the mission dashboard and the mission details it opens. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void dashboardCountsMarkReadAndEditDetails() throws Exception {
        try (HostSession.Session s = HostSession.open();
                Device bob = new Device("bob-uid", "Bob")) {
            // Joining as owner is what lets this device edit the details below.
            joinAsOwner(s, "Alpha");
            // Another member adds a map item: it shows unread on the dashboard
            bob.send(missionMarker("item-1", "Hostile 1", "Alpha"));
            s.settle();
            String shown = clickRow(s, "Alpha");
            // Each count renders as title, total in parentheses, then unread number: one map item,
            // one unread.
            assertTrue(shown, shown.contains("  Map Items\n  (1)\n  1\n"));
            assertTrue(shown, shown.contains("  Files\n  (0)\n"));
            click(s, R.id.mission_unread);
            // Pressing the unread button asks for confirmation, and the positive button marks the
            // one item read.
            shown = Ui.press(s, "Mark 1 item as read?");
            // Once marked read, the unread line is gone and Files follows the (1) directly.
            assertTrue(shown, shown.contains("  Map Items\n  (1)\n  Files\n"));
            // The unread button itself must no longer be found in the view.
            assertEquals(null, find(s.view, View.class, R.id.mission_unread));
            // A tap on the latest change shows its item on the map
            String[] focus = focus();
            ListView changes = find(s.view, ListView.class, R.id.mission_feed);
            // Only laid-out child views are scanned, and the change whose UID is item-1 is clicked
            // at its own position.
            for (int i = 0; i < changes.getChildCount(); i++)
                if ("item-1".equals(((ChangeData) changes.getAdapter().getItem(i)).getUid()))
                    changes.performItemClick(changes.getChildAt(i), i, i);
            s.settle();
            assertEquals("item-1", focus[0]);

            // An edit cancelled at the confirmation is not kept
            click(s, R.id.mission_settings);
            View d = Ui.dialog("Description").getWindow().getDecorView();
            find(d, EditText.class, R.id.mission_desc).setText("Draft");
            Ui.press(s, "Description");
            // Positive on the details dialog leads to a Save Changes confirmation, and its
            // negative button discards the Draft text.
            Ui.press(s, "Save Changes", DialogInterface.BUTTON_NEGATIVE);
            click(s, R.id.mission_settings);
            d = Ui.dialog("Description").getWindow().getDecorView();
            // Reopening shows that the cancelled text was not kept.
            assertNotEquals("Draft",
                    find(d, EditText.class, R.id.mission_desc).getText().toString());
            find(d, EditText.class, R.id.mission_desc).setText("New words");
            find(d, EditText.class, R.id.mission_chatroom).setText("alpha-room");
            find(d, EditText.class, R.id.feed_hashtags).setText("#one #two");
            // performClick toggles each box, so notifications go off and auto-publish goes on, as
            // the reopened dialog confirms at the end.
            find(d, CheckBox.class, R.id.notifications).performClick();
            find(d, CheckBox.class, R.id.auto_publish).performClick();
            find(d, View.class, R.id.mission_role_btn).performClick();
            s.settle();
            String roleTitle = "Set the default role for new users";
            // The read-only role is picked in the role dialog, found by its title.
            find(Ui.dialog(roleTitle).getWindow().getDecorView(), RadioButton.class,
                    R.id.role_readonly).performClick();
            Ui.press(s, roleTitle);
            find(d, View.class, R.id.mission_group_edit).performClick();
            s.settle();
            // The group picker is found by the group name it lists, and its first row is picked.
            ListView groups = Ui.dialog("__ANON__").getListView();
            groups.performItemClick(groups.getChildAt(0), 0, 0);
            Ui.press(s, "__ANON__");
            // Closing the details dialog, then the Save Changes confirmation, commits every edit
            // at once.
            Ui.press(s, "Description");
            Ui.press(s, "Save Changes");
            // until repeats the settle until the rendering shows the new description.
            until(s, () -> s.settle().contains("\n  New words\n"));

            JSONObject m = mission("Alpha");
            assertEquals("New words", m.getString("description"));
            assertEquals("alpha-room", m.getString("chatRoom"));
            // Hashtags typed as one space-separated string arrive as a two-element keywords array.
            assertEquals("[\"#one\",\"#two\"]", m.getJSONArray("keywords").toString());
            assertEquals("READ_ONLY", m.getJSONObject("defaultRole").getString("type"));
            assertEquals("[\"__ANON__\"]", m.getJSONArray("groups").toString());

            // Opened again, the details keep the local settings and the new group
            click(s, R.id.mission_settings);
            d = Ui.dialog("Description").getWindow().getDecorView();
            assertFalse(find(d, CheckBox.class, R.id.notifications).isChecked());
            assertTrue(find(d, CheckBox.class, R.id.auto_publish).isChecked());
            // The group picked as __ANON__ is displayed as Default group.
            assertEquals("Default group",
                    find(d, TextView.class, R.id.mission_group).getText().toString());
        }
    }

    @Test
    public void refreshAskedWhileOneRunsRunsAgainAfterIt() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            Feed alpha = join(s, "Alpha");
            // Only access-log entries after this index are counted, so the join's own requests are
            // left out.
            int before = s.server.getAccessLog().size();
            // The second is asked for before the first one's answer is handled
            DataSyncUtils.getSyncManager().queryServer(alpha, false, false);
            DataSyncUtils.getSyncManager().queryServer(alpha, false, false);
            s.settle();
            List<String> log = s.server.getAccessLog();
            // Exactly two GETs of Alpha are expected: the second request must run after the first
            // rather than being dropped.
            assertEquals(log.toString(), 2,
                    Collections.frequency(log.subList(before, log.size()), "GET /api/missions/Alpha"));
        }
    }
}
