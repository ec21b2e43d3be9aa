/*
 * Shared steps for the content tests, built on JobSteps and HostSession. joined and join bring a
 * session into mission Alpha. download drives a dashboard list's first row through its confirm
 * dialog, stepping the main looper by hand. contents reads a mission's contents back from the
 * server. download stops once the confirm dialog is gone and leaves the queued download's answers
 * unhandled, so each caller chooses when to settle and can observe the in-flight state first.
 */
package talvator.datasync;

import static com.galdetix.android.datasync.example.JobSteps.click;
import static com.galdetix.android.datasync.example.JobSteps.latestDialog;
import static com.galdetix.android.datasync.example.JobSteps.list;
import static com.galdetix.android.datasync.example.JobSteps.mission;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.example.JobSteps;

import org.json.JSONArray;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** The content tests' own steps: join Alpha, download from a list, the server's contents. */
final class ContentSteps {

    /**
     * Holds only static steps, so it is never instantiated.
     */
    private ContentSteps() {
    }

    /** Starts the plug-in, joins Alpha from the missions list and opens its dashboard. */
    static HostSession.Session joined() throws Exception {
        return join(HostSession.open());
    }

    /**
     * Takes ownership of the session it is given: on any failure, assertion Errors included, it
     * closes the session and rethrows. An opened session therefore never leaks before the caller's
     * try-with-resources takes it over.
     */
    static HostSession.Session join(HostSession.Session s) throws Exception {
        try {
            JobSteps.join(s, "Alpha");
            return s;
        } catch (Exception | Error e) {
            s.close();
            throw e;
        }
    }

    /**
     * Opens the first row of the list the dashboard button opens, and confirms the download;
     * only the tasks up to the dialog's dismissal run: the download is queued, its answers not yet
     * handled.
     */
    static void download(HostSession.Session s, int listButton) throws Exception {
        click(s, listButton);
        ListView rows = list(s.view);
        // Clicks position 0 with id 0, so the list must already have at least one laid-out child;
        // otherwise getChildAt returns null.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Settling lets the row click open its confirm dialog, so latestDialog below returns that
        // dialog and not an older one.
        s.settle();
        AlertDialog confirm = (AlertDialog) latestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's message runs before the dismiss queued with it; answers come after both
        while (confirm.isShowing())
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /** What the server holds in the mission: the uids of its items and names of its files, sorted. */
    static List<String> contents(String mission) throws Exception {
        // Reads the mission's current server state each call, so a result can go stale as soon as
        // the server changes.
        JSONArray arr = mission(mission).getJSONArray("contents");
        List<String> ret = new ArrayList<>();
        // Each entry contributes its name when it has one, otherwise its uid. The uid argument is
        // evaluated before optString runs, so every entry must carry a uid even when it has a
        // name.
        for (int i = 0; i < arr.length(); i++)
            ret.add(arr.getJSONObject(i).optString("name", arr.getJSONObject(i).getString("uid")));
        // Sorting makes comparisons independent of server order: for example, entries "b.txt" and
        // uid "a1" come back as [a1, b.txt].
        java.util.Collections.sort(ret);
        return ret;
    }
}
