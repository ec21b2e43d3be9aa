package com.galdetix.android.datasync.timeline;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.FeedChange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 19: change details, CoT history, revert and undo, from the timeline's entry menus */
@RunWith(RobolectricTestRunner.class)
public class ChangeHistoryTest {

    @Test
    public void detailsHistoryRevertAndUndo() throws Exception {
        try (TimelineFixture t = new TimelineFixture()) {
            // Moving Marker One from the fixture's 10,20 to 11,21 gives the item two versions,
            // which is the count the history list must show.
            t.cot(TimelineFixture.marker(11, 21));
            t.s.settle();

            // Change details, then the item's CoT history
            assertTrue(t.menu(t.find("Marker One"), R.id.timeline_entry_details));
            String details = dialogText();
            assertTrue(details, details.contains("Added\n") && details.contains("Other @ "));
            // The positive button of the details dialog leads on to the CoT dialog, whose history
            // tab is used next.
            press(t.s, DialogInterface.BUTTON_POSITIVE);
            Dialog cot = ShadowDialog.getLatestDialog();
            cot.findViewById(R.id.history_tab_button).performClick();
            t.s.settle();
            ListView history = cot.findViewById(R.id.history_list);
            assertEquals(2, history.getAdapter().getCount());

            // Revert to the first version and publish it
            history.performItemClick(null, 1, 1);
            t.s.settle();
            // The server check below depends on ticking the check box in the revert dialog before
            // confirming.
            find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CheckBox.class)
                    .setChecked(true);
            press(t.s, DialogInterface.BUTTON_POSITIVE);
            assertTrue(HostSession.api("GET", "missions/Alpha/cot", null)
                    .contains("lat=\"10.0\" lon=\"20.0\""));
            // Dialogs left open would be taken as the latest dialog by the following steps.
            TimelineFixture.dismissDialogs();

            // Undo the revert back to the version before it
            assertTrue(t.menu(t.find("Marker One"), R.id.timeline_entry_undo));
            // Undo takes two answers, positive and then neutral, and the server ends up holding
            // the 11,21 version that came before the revert.
            press(t.s, DialogInterface.BUTTON_POSITIVE);
            press(t.s, DialogInterface.BUTTON_NEUTRAL);
            assertTrue(HostSession.api("GET", "missions/Alpha/cot", null)
                    .contains("lat=\"11.0\" lon=\"21.0\""));
            TimelineFixture.dismissDialogs();

            // Undo adding a file: it leaves the mission
            t.loadAll();
            int notes = t.find("notes.txt");
            assertTrue(t.menu(notes, R.id.timeline_entry_undo));
            assertTrue(dialogText().contains("Remove notes.txt"));
            press(t.s, DialogInterface.BUTTON_POSITIVE);
            assertFalse(contents("Alpha")
                    .contains("notes.txt"));
            // The change log holds the file's adding and removal once each, as the server does
            int changes = 0;
            for (FeedChange c : feed("Alpha").getChanges())
                if ("notes.txt".equals(c.getName()))
                    changes++;
            // One change records the adding and one the removal, so a duplicate change from the
            // local undo would make this 3.
            assertEquals(2, changes);
            // ... and shows as deleted; deleted content offers no undo
            int removed = t.find("notes.txt");
            assertTrue(t.row(removed).contains("Content was deleted"));
            // menu returns false when the item is absent or hidden, so this shows that deleted
            // content withholds undo.
            assertFalse(t.menu(removed, R.id.timeline_entry_undo));
        }
    }

    @Test
    public void readOnlyMemberCannotUndo() throws Exception {
        try (TimelineFixture t = new TimelineFixture()) {
            // The role is changed through the server API, so it reaches the plug-in only after
            // settle.
            HostSession.api("PUT", "missions/Alpha/role?clientUid=" + MapView.getDeviceUid()
                    + "&role=READ_ONLY&creatorUid=host-example", null);
            t.s.settle();
            // The menu still offers undo, but clicking it only raises the permission toast: no
            // confirmation opens and the file stays in the mission.
            assertTrue(t.menu(t.find("notes.txt"), R.id.timeline_entry_undo));
            assertEquals("You do not have permission to edit this content",
                    ShadowToast.getTextOfLatestToast());
            assertFalse(dialogText().contains("Remove notes.txt"));
            assertTrue(contents("Alpha")
                    .contains("notes.txt"));
        }
    }

    /**
     * Returns the newest dialog's text, or an empty string when none was shown or it has been
     * closed, so a dismissed dialog never satisfies a contains check.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
    }
}
