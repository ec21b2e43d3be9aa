/*
 * Places a marker in the joined mission Alpha, then checks the extra detail views that b.a()
 * returns for map items. An item outside any mission gets none; the mission marker gets one row
 * that opens the mission's drop-down. The test then opens the mission's Map Items list and the
 * marker row's actions menu, and follows its View Details entry to the item's details dialog.
 */
package com.galdetix.android.datasync.hostjobs;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galdetix.android.cotdetails.extras.b;
import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.am;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import talvator.datasync.FeedCoTHierarchyListItem;

/** Job 30: the missions section in a map item's details, and the mission item's action menu. */
@RunWith(RobolectricTestRunner.class)
public class MissionDetailsTest {

    @Test
    public void itemDetailsNameItsMissionsAndItsMenuOffersMissionActions() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            join(s, "Alpha");
            cot(missionMarker("marker-1", "Hostile 1", "Alpha"));
            s.settle();

            // The details of an item outside missions have no missions section
            am other = s.view.getRootGroup().b(OTHER);
            // OTHER belongs to no mission, so its details get no extra view at all.
            assertTrue(b.a().getViews(other).isEmpty());

            // The mission item's details list its mission; a tap opens the mission
            List<View> extra = b.a().getViews(s.view.getRootGroup().b("marker-1"));
            // marker-1 is in exactly one mission, so a single view with a single Alpha row is
            // expected.
            assertEquals(1, extra.size());
            ViewGroup rows = extra.get(0).findViewById(R.id.feeds);
            assertEquals("Alpha", ((TextView) rows.getChildAt(0)
                    .findViewById(R.id.feed_name)).getText().toString());
            rows.getChildAt(0).performClick();
            // Tapping the row opens Alpha's drop-down, which must be the start of the snapshot.
            assertTrue(s.settle().startsWith("[drop-down]\n  Alpha\n"));

            // In the mission's list the item's actions menu offers the mission actions
            clickRow(s, "Map Items");
            ListView list = list(s.view);
            // marker-1 is the only item in Alpha, so row 0 is its row.
            FeedCoTHierarchyListItem row = (FeedCoTHierarchyListItem) list.getAdapter().getItem(0);
            row.getExtraView(null, list).findViewById(R.id.actions).performClick();
            String menu = s.settle();
            // The menu order is fixed: Export, Set Hashtags, View Details, Delete, so index 2 is
            // View Details.
            assertTrue(menu, menu.endsWith("[dialog]\n  Export\n  Set Hashtags\n  View Details\n"
                    + "  Delete\n"));
            ListView actions = list(
                    ShadowDialog.getLatestDialog().getWindow().getDecorView());
            actions.performItemClick(actions.getAdapter().getView(2, null, actions), 2, 2);
            String details = s.settle();
            // The details must show the UID row with marker-1, and the dialog must still be open.
            assertTrue(details, details.contains("  UID\n  marker-1\n"));
            assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        }
    }
}
