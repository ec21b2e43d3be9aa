/*
 * Robolectric tests of per-file actions in a mission's file list: setting hashtags and content
 * type, replacing the file, and importing a mission description file. withFile seeds Alpha with
 * one file while no mission is joined, joins, downloads it and settles. Because each mission holds
 * exactly one file, rowMenu and serverFile can always use the first row and the first contents
 * entry. Every change made through a dialog is checked against the server's JSON for the mission.
 */
package talvator.datasync;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static talvator.datasync.ContentSteps.contents;
import static talvator.datasync.ContentSteps.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.Feed;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** Job 16: hashtags, content type, replacing and importing a mission file. */
@RunWith(RobolectricTestRunner.class)
public class EditMetadataTest {

    /**
     * Starts, lets another client put the file into Alpha, joins and downloads it; "%cot%" in
     * the text becomes the server's connect string.
     */
    private static HostSession.Session withFile(String name, String text) throws Exception {
        HostSession.Session started = HostSession.open();
        // The datasync.server.cot system property must be set: String.replace with a null
        // replacement throws.
        text = text.replace("%cot%", System.getProperty("datasync.server.cot"));
        // A null content type is passed; the server-side type is set later through the row menu.
        addFile("Alpha", name, null, text.getBytes());
        HostSession.Session s = join(started);
        // Settling after download makes the file local before any row-menu action runs.
        download(s, R.id.mission_files);
        s.settle();
        return s;
    }

    /** The menu of the file's row, then one of its entries. */
    private static void rowMenu(HostSession.Session s, String entry) throws Exception {
        // Always the first row; this is safe only because each test's mission holds a single file.
        list(s.view).getChildAt(0).findViewById(R.id.actions).performClick();
        s.settle();
        menu(s, entry);
    }

    /**
     * The first contents entry is the single file seeded by withFile.
     */
    private static JSONObject serverFile() throws Exception {
        return mission("Alpha").getJSONArray("contents").getJSONObject(0);
    }

    @Test
    public void hashtagsContentTypeAndReplacement() throws Exception {
        try (HostSession.Session s = withFile("notes.kml", "<kml/>")) {
            // Hashtags are entered space-separated and stored by the server as a JSON keywords
            // array, as the assertion below shows.
            rowMenu(s, "Set Hashtags");
            ((EditText) dialog().findViewById(R.id.hashtags)).setText("#urgent #wx");
            press(s, DialogInterface.BUTTON_POSITIVE);
            assertEquals("[\"#urgent\",\"#wx\"]", serverFile().getJSONArray("keywords").toString());
            // Opened again, the dialog shows the file's hashtags
            rowMenu(s, "Set Hashtags");
            assertEquals("#urgent #wx",
                    ((EditText) dialog().findViewById(R.id.hashtags)).getText().toString());
            press(s, DialogInterface.BUTTON_NEGATIVE);

            rowMenu(s, "Set Content Type");
            menu(s, "KML");
            assertEquals("KML", serverFile().getString("contentType"));

            // The replacement is written under datasync.root so that the file browser opened below
            // can list it.
            File v2 = new File(System.getProperty("datasync.root"), "notes2.kml");
            Files.write(v2.toPath(), "<kml></kml>".getBytes());
            // Confirming this entry opens a file browser. Picking notes2.kml there leaves the
            // mission holding only that file, so notes.kml is replaced rather than added to.
            rowMenu(s, "Delete");
            press(s, DialogInterface.BUTTON_POSITIVE);
            AlertDialog browser = (AlertDialog) latestDialog();
            pick(list(browser.getWindow().getDecorView()), "notes2.kml");
            browser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            s.settle();
            assertEquals(Collections.singletonList("notes2.kml"), contents("Alpha"));
        }
    }

    @Test
    public void missionFileImportedLocally() throws Exception {
        // The file describes a feed named Bravo on the test server, via the %cot% substitution in
        // withFile; importing it should subscribe the device to Bravo.
        try (HostSession.Session s = withFile("bravo.json", "{\n\"type\": \"JSON-DataSyncFeed\",\n"
                + "\"name\": \"Bravo\", \"serverUid\": \"%cot%\"}")) {
            rowMenu(s, "Import");
            // The flag is ORed over every stored feed, so the check passes when any feed named
            // Bravo is subscribed.
            boolean imported = false;
            for (Feed f : FeedDatabase.getInstance().getFeeds())
                imported |= f.getName().equals("Bravo") && f.isSubscribed();
            assertTrue(imported);
        }
    }
}
