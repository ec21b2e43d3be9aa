/*
 * Robolectric tests that open mission content lists in a host session and check what each row
 * leads to. The rows lead to map focus and details for a marker, a file's details dialog, an
 * external-data web page and a view from a tool's handler. rowMenu finds a row by its title and
 * opens its actions menu. ToolData provides the tool's view, and the tool object is passed to
 * j.b().a before the session and to j.b().b in finally.
 */
package talvator.datasync;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static talvator.datasync.ContentSteps.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdetix.android.data.d;
import com.galdetix.android.data.e;
import com.galdetix.android.data.j;
import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.receiver.DataSyncReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.util.Collections;

/** Job 15: viewing mission content: details, the map, external data. */
@RunWith(RobolectricTestRunner.class)
public class ViewContentTest {

    /** The menu of the open list's row with this title, then one of its entries. */
    private static String rowMenu(HostSession.Session s, String title, String entry)
            throws Exception {
        // Only rows currently laid out as children are scanned.
        ListView rows = list(s.view);
        // A match needs the title followed by a newline, so a longer title starting with the same
        // text does not match; every matching row is clicked, and none opens no menu.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (texts(rows.getChildAt(i)).startsWith(title + "\n"))
                rows.getChildAt(i).findViewById(R.id.actions).performClick();
        s.settle();
        return menu(s, entry);
    }

    @Test
    public void missionItemShownOnTheMapAndInDetail() throws Exception {
        HostSession.Session started = HostSession.open();
        cot(missionMarker("o1", "Other o1", "Alpha"));
        try (HostSession.Session s = join(started)) {
            // The focus holder is taken before the click so focus[0] can receive the uid of the
            // item the map centers on.
            String[] focus = focus();
            click(s, R.id.mission_cot);
            ListView rows = list(s.view);
            rows.performItemClick(rows.getChildAt(0), 0, 0);
            s.settle();
            assertEquals("o1", focus[0]);
            String shown = rowMenu(s, "Other o1", "View Details");
            // Details lay out each label followed by its value on the next line, indented two
            // spaces.
            assertTrue(shown, shown.contains("UID\n  o1\n"));
            // Its history loads with no error
            for (MessageSender m : MessageSender.getForFeed(null))
                assertFalse(m.title, m.title.contains("history"));
        }
    }

    @Test
    public void fileDetailsAndExternalDataPage() throws Exception {
        HostSession.Session started = HostSession.open();
        // "hello" is 5 bytes, which the details dialog must show as "5 B".
        addFile("Alpha", "notes.txt", null, "hello".getBytes());
        // The page's URL joins the server URL, "/api/files/" and the value upload returns; it
        // serves as both the data and the view URL.
        String url = System.getProperty("datasync.server.url") + "/api/files/" + upload("page.html",
                null, "<html lang=\"en\"><body><p>Weather report</p></body></html>".getBytes());
        HostSession.api("PUT", "missions/Alpha/externaldata?creatorUid=other",
                ("{\"name\":\"Weather\",\"tool\":\"wx\",\"urlData\":\"" + url
                        + "\",\"urlView\":\"" + url + "\"}").getBytes());
        // A tool holds its own data on this device
        File note = new File(System.getProperty("datasync.root"), "wx.note");
        // This entry's urlData is a local file path rather than a server URL, and it belongs to
        // the same tool wx.
        HostSession.api("PUT", "missions/Alpha/externaldata?creatorUid=other",
                ("{\"name\":\"Note\",\"tool\":\"wx\",\"urlData\":\"" + note + "\"}").getBytes());
        e tool = new e(Collections.singleton("note"));
        tool.addHandler(new ToolData(note, "Tool view"));
        // Undone by the j.b().b(tool) call in finally, which runs even when an assertion fails.
        j.b().a(tool);
        try (HostSession.Session s = join(started)) {
            click(s, R.id.mission_files);
            rowMenu(s, "notes.txt", "View Details");
            String details = texts(dialog());
            assertTrue(details, details.contains("notes.txt") && details.contains("5 B"));

            // Closing and reopening the missions list gives a fresh path back to Alpha's files.
            s.send(new Intent("com.galdetix.android.maps.CLOSE_HIERARCHY"));
            s.send(new Intent(DataSyncReceiver.SHOW_MISSIONS));
            clickRow(s, "Alpha");
            click(s, R.id.mission_files);
            // Both external entries are listed under their tool name wx.
            clickRow(s, "wx");
            clickRow(s, "Weather");
            WebView page = find(dialog(), WebView.class);
            // The web view is filled through loadDataWithBaseURL, so the fetched page text is read
            // from the shadow's last loaded data.
            assertTrue(Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data
                    .contains("Weather report"));

            // The tool's data shows in the tool's view
            clickRow(s, "Note");
            assertTrue(texts(dialog()).contains("Tool view"));
        } finally {
            j.b().b(tool);
        }
    }

    /** A tool's handler for its data file: shows its text in a view of its own */
    private static class ToolData extends d {
        /**
         * Fixed text the handler's view shows, whatever the file holds.
         */
        private final String text;

        ToolData(File file, String text) {
            super(file);
            this.text = text;
        }

        @Override
        public String getMIMEType() {
            return "text/plain";
        }

        @Override
        public String getContentType() {
            // Matches the entry named "Note".
            return "Note";
        }

        @Override
        public void importContent() {
        }

        @Override
        public void deleteContent() {
        }

        @Override
        public View getView(View convertView, ViewGroup parent) {
            // A new TextView is built on each call and convertView is never reused.
            TextView v = new TextView(parent.getContext());
            v.setText(text);
            return v;
        }
    }
}
