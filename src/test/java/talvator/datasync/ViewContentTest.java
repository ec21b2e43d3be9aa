package talvator.datasync;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static talvator.datasync.ContentSteps.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.receiver.DataSyncReceiver;
import com.galdetix.android.ipc.AtakBroadcast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 15: viewing mission content: details, the map, external data. */
@RunWith(RobolectricTestRunner.class)
public class ViewContentTest {

    /** The menu of the open list's row with this title, then one of its entries. */
    private static String rowMenu(HostSession.Session s, String title, String entry)
            throws Exception {
        ListView rows = list(s.view);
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
            final String[] focus = new String[1];
            AtakBroadcast.a().a(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    focus[0] = i.getStringExtra("uid");
                }
            }, new AtakBroadcast.DocumentedIntentFilter("com.galdetix.android.maps.FOCUS",
                    "the host's map focus"));
            click(s, R.id.mission_cot);
            ListView rows = list(s.view);
            rows.performItemClick(rows.getChildAt(0), 0, 0);
            s.settle();
            assertEquals("o1", focus[0]);
            String shown = rowMenu(s, "Other o1", "View Details");
            assertTrue(shown, shown.contains("UID\n  o1\n"));
        }
    }

    @Test
    public void fileDetailsAndExternalDataPage() throws Exception {
        HostSession.Session started = HostSession.open();
        addFile("Alpha", "notes.txt", null, "hello".getBytes());
        String url = System.getProperty("datasync.server.url") + "/api/files/"
                + upload("page.html", null, "<html><body><p>Weather report</p></body></html>"
                        .getBytes());
        HostSession.api("PUT", "missions/Alpha/externaldata?creatorUid=other",
                ("{\"name\":\"Weather\",\"tool\":\"wx\",\"urlData\":\"" + url
                        + "\",\"urlView\":\"" + url + "\"}").getBytes());
        try (HostSession.Session s = join(started)) {
            click(s, R.id.mission_files);
            rowMenu(s, "notes.txt", "View Details");
            String details = texts(dialog());
            assertTrue(details, details.contains("notes.txt") && details.contains("5 B"));

            s.send(new Intent("com.galdetix.android.maps.CLOSE_HIERARCHY"));
            s.send(new Intent(DataSyncReceiver.SHOW_MISSIONS));
            clickRow(s, "Alpha");
            click(s, R.id.mission_files);
            clickRow(s, "wx");
            clickRow(s, "Weather");
            WebView page = find(dialog(), WebView.class);
            assertTrue(Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data
                    .contains("Weather report"));
        }
    }
}
