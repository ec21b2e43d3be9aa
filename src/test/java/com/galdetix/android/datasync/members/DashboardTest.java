package com.galdetix.android.datasync.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.ipc.AtakBroadcast;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talvator.datasync.ChangeData;

/** Job 10: the mission dashboard and the mission details it opens. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void dashboardCountsMarkReadAndEditDetails() throws Exception {
        try (HostSession.Session s = HostSession.open();
                Ui.Device bob = new Ui.Device("bob-uid", "Bob")) {
            Ui.joinAsOwner(s, "Alpha");
            // Another member adds a map item: it shows unread on the dashboard
            bob.send(Ui.event("item-1", "a-h-G", "<contact callsign=\"Hostile 1\"/>"
                    + "<marti><dest mission=\"Alpha\"/></marti>"));
            s.settle();
            String shown = Ui.clickRow(s, "Alpha");
            assertTrue(shown, shown.contains("  Map Items\n  (1)\n  1\n"));
            assertTrue(shown, shown.contains("  Files\n  (0)\n"));
            Ui.click(s, R.id.mission_unread);
            shown = Ui.press(s, "Mark 1 item as read?");
            assertTrue(shown, shown.contains("  Map Items\n  (1)\n  Files\n"));
            assertEquals(null, Ui.find(s.view, View.class, R.id.mission_unread));
            // A tap on the latest change shows its item on the map
            final String[] focus = new String[1];
            AtakBroadcast.a().a(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    focus[0] = i.getStringExtra("uid");
                }
            }, new AtakBroadcast.DocumentedIntentFilter("com.galdetix.android.maps.FOCUS",
                    "the host's map focus"));
            ListView changes = Ui.find(s.view, ListView.class, R.id.mission_feed);
            for (int i = 0; i < changes.getChildCount(); i++)
                if ("item-1".equals(((ChangeData) changes.getAdapter().getItem(i)).getUid()))
                    changes.performItemClick(changes.getChildAt(i), i, i);
            s.settle();
            assertEquals("item-1", focus[0]);

            Ui.click(s, R.id.mission_settings);
            View d = Ui.dialog("Description").getWindow().getDecorView();
            Ui.find(d, EditText.class, R.id.mission_desc).setText("New words");
            Ui.find(d, EditText.class, R.id.mission_chatroom).setText("alpha-room");
            Ui.find(d, EditText.class, R.id.feed_hashtags).setText("#one #two");
            Ui.find(d, CheckBox.class, R.id.notifications).performClick();
            Ui.find(d, CheckBox.class, R.id.auto_publish).performClick();
            Ui.find(d, View.class, R.id.mission_role_btn).performClick();
            s.settle();
            String roleTitle = "Set the default role for new users";
            Ui.find(Ui.dialog(roleTitle).getWindow().getDecorView(), RadioButton.class,
                    R.id.role_readonly).performClick();
            Ui.press(s, roleTitle);
            Ui.find(d, View.class, R.id.mission_group_edit).performClick();
            s.settle();
            ListView groups = Ui.dialog("__ANON__").getListView();
            groups.performItemClick(groups.getChildAt(0), 0, 0);
            Ui.press(s, "__ANON__");
            Ui.press(s, "Description");
            shown = Ui.press(s, "Save Changes");
            assertTrue(shown, shown.contains("\n  New words\n"));

            JSONObject m = Ui.mission("Alpha");
            assertEquals("New words", m.getString("description"));
            assertEquals("alpha-room", m.getString("chatRoom"));
            assertEquals("[\"#one\",\"#two\"]", m.getJSONArray("keywords").toString());
            assertEquals("READ_ONLY", m.getJSONObject("defaultRole").getString("type"));
            assertEquals("[\"__ANON__\"]", m.getJSONArray("groups").toString());

            // Opened again, the details keep the local settings and the new group
            Ui.click(s, R.id.mission_settings);
            d = Ui.dialog("Description").getWindow().getDecorView();
            assertFalse(Ui.find(d, CheckBox.class, R.id.notifications).isChecked());
            assertTrue(Ui.find(d, CheckBox.class, R.id.auto_publish).isChecked());
            assertEquals("Default group",
                    Ui.find(d, TextView.class, R.id.mission_group).getText().toString());
        }
    }
}
