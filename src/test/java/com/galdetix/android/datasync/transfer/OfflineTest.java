/*
 * Checks offline editing: with the server stopped, file removals and a map item added from the
 * dashboard are queued under a Pending uploads row, and once the server restarts they are
 * published and that row disappears. The conflict test has the other client re-add both removed
 * files while this device is cut off, then resolves each of the two conflicts in the dialog,
 * keeping the local removal for notes.txt and the server's copy for plan.txt. Mission contents are
 * read back from the server as names, falling back to UIDs.
 */
package com.galdetix.android.datasync.transfer;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static com.galdetix.android.datasync.transfer.Transfers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.ar;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Job 25: changes made while the server is unreachable are queued and published as a package. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    @Test
    public void removalMadeOfflineIsPublishedWhenBackOnline() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            seed("Alpha");
            join(s, "Alpha");
            openAndDownload(s, "Alpha");
            s.server.stop();
            s.settle();
            removeFromMission(s, "notes.txt");
            assertTrue(hasRow(s, "Pending uploads"));
            // A map item added from the dashboard while offline: Add > Map, then a tap on it
            ar marker = marker(s, "m1");
            click(s, R.id.add_item);
            menu(s, "Map");
            tap(s, marker);
            reach(s, "Pending uploads", "Add Marker m1");
            assertTrue(hasRow(s, "Add Marker m1"));
            backTo(s, "Pending uploads");

            s.server.restart();
            // Sleeps before settling so the reconnect and the queued uploads can finish before
            // rows and contents are checked.
            Thread.sleep(1500);
            s.settle();
            assertFalse(hasRow(s, "Pending uploads"));
            // notes.txt is absent and m1 appears by its UID, since contents falls back to uid for
            // entries without a name.
            assertEquals("[marker-1, video-1, plan.txt, m1]", contents("Alpha"));
        }
    }

    @Test
    public void conflictsKeepTheVersionChosenForEach() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            seed("Alpha");
            join(s, "Alpha");
            openAndDownload(s, "Alpha");
            s.server.stop();
            s.settle();
            removeFromMission(s, "notes.txt");
            removeFromMission(s, "plan.txt");

            s.server.restart();
            // The other client re-adds both files by their SHA-256 hashes while the removals are
            // still queued, which produces the two conflicts.
            api("PUT", "missions/Alpha/contents?creatorUid=" + OTHER, "{\"hashes\":[\""
                    + sha256(NOTES.getBytes(StandardCharsets.UTF_8)) + "\",\""
                    + sha256(PLAN.getBytes(StandardCharsets.UTF_8)) + "\"]}");
            Thread.sleep(1500);
            String shown = s.settle();
            assertTrue(shown, shown.contains("Resolve conflict (1 of 2)"));
            // Keep this device's removal of notes.txt, and the server's plan.txt
            for (int i = 0; i < 2; i++) {
                // The order of the two conflicts is not fixed, so each pass reads the title of the
                // local change to choose which side to keep.
                boolean notes = "notes.txt".contentEquals(((TextView) latestDialog()
                        .findViewById(R.id.offline_change).findViewById(R.id.title)).getText());
                ((CompoundButton) latestDialog().findViewById(notes ? R.id.offline_change
                        : R.id.online_change).findViewById(R.id.selected)).performClick();
                press(s, DialogInterface.BUTTON_POSITIVE);
            }
            // A neutral press follows both choices before the server's contents are read.
            press(s, DialogInterface.BUTTON_NEUTRAL);
            assertEquals("[marker-1, video-1, plan.txt]", contents("Alpha"));
        }
    }

    /** The file's actions > Delete > Delete > remove from the mission on the server. */
    private static void removeFromMission(HostSession.Session s, String file) throws Exception {
        backTo(s, "Files");
        reach(s, "Files", file);
        row(s, file).findViewById(R.id.actions).performClick();
        s.settle();
        menu(s, "Delete");
        press(s, DialogInterface.BUTTON_NEUTRAL);
        press(s, DialogInterface.BUTTON_POSITIVE);
        // Returns to Files so the next removal starts from the same list.
        backTo(s, "Files");
    }

    /** The mission's contents on the server: map item UIDs, file names */
    private static String contents(String mission) throws Exception {
        // Each entry reports its name when present, otherwise its uid; an entry with neither makes
        // getString throw.
        JSONArray contents = mission(mission).getJSONArray("contents");
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < contents.length(); i++)
            ret.add(contents.getJSONObject(i).optString("name", contents.getJSONObject(i)
                    .getString("uid")));
        return ret.toString();
    }
}
