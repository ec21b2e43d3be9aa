/*
 * Robolectric tests of mission logs. The first test creates a log with a date, a map item and a
 * mission file attached, then receives another member's log. It downloads that log's attachment,
 * edits its own log, exports both to CSV and deletes its own log from the server. The second test
 * checks that a read-only member cannot create logs. Server state is read through logs(), and rows
 * are located through logRow, which climbs from a title to the row holding its actions button.
 * Many changes arrive asynchronously, so checks poll with until and await.
 */
package talvator.datasync;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talvator.datasync.MediaUi.*;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import atak.core.fz;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.dropdown.DropDownManager;
import com.galdetix.android.hierarchy.b;
import com.galdetix.android.maps.ai;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 21: mission logs. */
@RunWith(RobolectricTestRunner.class)
public class MissionLogJobTest {

    @Test
    public void createEditRefreshExportAndDelete() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            // The image is seeded before joining so that joinAndSync downloads it and it can be
            // attached as a mission file.
            addFile("Alpha", "photo.png", "image/png", PNG);
            cot(missionMarker("marker-1", "Marker One", "Alpha"));
            joinAndSync(s, "Alpha");
            click(s, s.view, R.id.mission_logs);

            // Create: a name is required; then date-time, map item and attachment
            click(s, s.view, R.id.add_item);
            hint(s);
            // Done with an empty name is refused with a toast and the dialog stays open for the
            // fields below.
            click(s, dialog(), "Done");
            assertEquals("Please enter a log name", ShadowToast.getTextOfLatestToast());
            ((EditText) id(dialog(), R.id.log_name)).setText("First log");
            // DatePicker months count from zero, so month 4 set below is the fifth month, matching
            // the 05 the timestamp check expects.
            click(s, dialog(), R.id.log_dtg);
            ((DatePicker) find(dialog(), v -> v instanceof DatePicker)).updateDate(2024, 4, 17);
            click(s, dialog(), "OK");
            // While the dialog waits for a map pick, an item_click event carrying the marker
            // stands in for the user's tap.
            click(s, dialog(), R.id.map_select);
            // The user taps the marker on the map
            s.view.getMapEventDispatcher().dispatch(new ai("item_click",
                    s.view.getRootGroup().b("marker-1"), null));
            s.settle();
            // The attachment is chosen from the mission's files, which is why photo.png had to be
            // downloaded first.
            click(s, dialog(), R.id.import_file);
            click(s, dialog(), "Mission File");
            click(s, dialog(), "photo.png");
            click(s, dialog(), "Done");
            // The server refers to the attachment by the image's sha256 and to the map item by its
            // uid.
            JSONObject log = logs().getJSONObject(0);
            assertEquals("First log", log.getString("title"));
            assertTrue(log.getString("timestamp"), log.getString("timestamp").startsWith("2024-05-17"));
            assertEquals("marker-1", log.getString("contentUid"));
            assertEquals(sha256(PNG), log.getJSONArray("attachmentUids").getString(0));
            // The own log is listed with a SELF: prefix once the server's answer comes back.
            await(s, "SELF: First log");
            // Its row shows the attachment
            id(logRow(s, "SELF: First log"), R.id.attachments);

            // Refresh: another member's log comes in, attaching a file not downloaded yet
            String doc = addFile("Alpha", "doc.txt", "text/plain", "doc".getBytes());
            // Posted as creator other, so the log arrives as another member's.
            HostSession.api("PUT", "missions/Alpha/log?creatorUid=other",
                    ("[{\"title\":\"Second log\",\"timestamp\":\"2024-06-01T00:00:00.000Z\","
                            + "\"attachmentUids\":[\"" + doc + "\"]}]")
                            .getBytes(StandardCharsets.UTF_8));
            await(s, "Second log");
            // The logs' gallery leaves out the attachment not on this device yet
            click(s, s.view, R.id.view_gallery);
            DropDownManager.a().back();
            // Reopening the logs list after returning from the gallery gives fresh rows to search.
            click(s, s.view, R.id.mission_logs);
            // Its row offers the attachment's download, then shows it
            click(s, logRow(s, "Second log"), R.id.actions);
            // After Download the attachments view appears in that row only once the file arrives,
            // hence the poll.
            click(s, dialog(), "Download");
            until(s, () -> find(logRow(s, "Second log"), v -> v.getId() == R.id.attachments) != null);

            // Edit
            click(s, s.view, "SELF: First log");
            // Tapping the own log opens its options, from which Edit reopens the create dialog for
            // renaming.
            hint(s);
            click(s, dialog(), "Edit");
            ((EditText) id(dialog(), R.id.log_name)).setText("First log, edited");
            // The rename reaches the server first, then the list row.
            click(s, dialog(), "Done");
            until(s, () -> logs().toString().contains("First log, edited"));
            await(s, "SELF: First log, edited");

            // Export to CSV from the mission's settings
            DropDownManager.a().back();
            s.settle();
            click(s, s.view, R.id.mission_settings);
            click(s, dialog(), R.id.mission_export);
            click(s, dialog(), "Mission Logs (CSV)");
            TextView msg = (TextView) find(dialog(), v -> v instanceof TextView
                    && ((TextView) v).getText().toString().contains(".csv"));
            // The path is pulled from the message: (?s) lets .* cross lines, and the first
            // absolute path ending in .csv is kept. For example, "Saved to /x/Alpha.csv." gives
            // "/x/Alpha.csv"; if nothing matches, the whole message is left unchanged.
            String path = msg.getText().toString().replaceAll("(?s).*?(/\\S+\\.csv).*", "$1");
            String csv = new String(Files.readAllBytes(new File(path).toPath()),
                    StandardCharsets.UTF_8);
            assertTrue(csv, csv.contains("First log, edited") && csv.contains("Second log"));
            click(s, dialog(), "Done");

            // Delete from the mission
            click(s, s.view, R.id.mission_logs);
            View row = text(s.view, "SELF: First log, edited");
            // Climbs from the title to the ancestor that contains the actions button.
            while (find(row, v -> v.getId() == R.id.actions) == null)
                row = (View) row.getParent();
            click(s, row, R.id.actions);
            click(s, dialog(), "Delete");
            CheckBox server = (CheckBox) id(dialog(), R.id.delete_server);
            // performClick toggles the box, so it is clicked only when unticked, which always
            // leaves server deletion on.
            if (!server.isChecked())
                server.performClick();
            // The host's list shows the rows it last announced until it hears of the change
            ListView rows = hierarchy(s);
            // The host list's count is taken before deleting, to detect the shrink below.
            int shown = rows.getAdapter().getCount();
            fz open = (fz) ((b) rows.getAdapter()).c(true);
            text(dialog(), "Delete").performClick();
            // Steps the main looper one task at a time, sleeping 50 ms when it is idle. This runs
            // for at most 1000 rounds, until the node's children drop below the earlier count.
            for (int i = 0; i < 1000 && open.getChildren().size() >= shown; i++) {
                if (shadowOf(Looper.getMainLooper()).isIdle())
                    Thread.sleep(50);
                else
                    shadowOf(Looper.getMainLooper()).runOneTask();
            }
            rows.getAdapter().getView(shown - 1, null, rows);
            // The log must leave the server first, then the shown list.
            until(s, () -> !logs().toString().contains("First log"));
            until(s, () -> !s.settle().contains("First log"));
        }
    }

    @Test
    public void readOnlyMemberCannotWriteLogs() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            // Bravo's default role is made read-only before joining, so this member cannot write.
            HostSession.api("PUT", "missions/Bravo?creatorUid=host-example",
                    "{\"defaultRole\":{\"type\":\"MISSION_READ_ONLY\"}}"
                            .getBytes(StandardCharsets.UTF_8));
            join(s, "Bravo");
            click(s, s.view, R.id.mission_logs);
            click(s, s.view, R.id.add_item);
            assertEquals("You do not have permission to add items",
                    ShadowToast.getTextOfLatestToast());
            // The create dialog never opens after the refusal.
            assertFalse(s.settle().contains("Create Log"));
        }
    }

    /** The row of the mission's logs list whose title holds the text */
    private static View logRow(HostSession.Session s, String title) {
        // The first TextView containing the title wins, so a title that is contained in another
        // row's text may match that row instead.
        View row = find(s.view, v -> v instanceof TextView
                && ((TextView) v).getText().toString().contains(title));
        while (find(row, v -> v.getId() == R.id.actions) == null)
            row = (View) row.getParent();
        return row;
    }

    /** The mission's logs on the server */
    private static JSONArray logs() throws Exception {
        // The server answers a JSON object whose data array holds the logs.
        return new JSONObject(HostSession.api("GET", "missions/Alpha/log", null))
                .getJSONArray("data");
    }
}
