/*
 * Adds content to a joined mission and checks the server's contents list: a marker tapped after
 * Add > Map, a file chosen in the Add > File browser, targets sent through the contact connector
 * intent, and a data package handed to the Data Sync sender and routed by picking the mission. A
 * built package zip chosen as a file must publish the map item and file it holds, not the zip
 * itself. A read-only default role set before joining must block Add with a toast and no dialog.
 * The file helper writes each file under datasync.root with its own name as content.
 */
package talvator.datasync;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static talvator.datasync.ContentSteps.contents;
import static talvator.datasync.ContentSteps.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.galdetix.android.data.j;
import com.galdetix.android.data.o;
import com.galdetix.android.data.q;
import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionpackage.file.MissionPackageBuilder;
import com.galdetix.android.missionpackage.file.MissionPackageManifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Job 11: adding map items, files and data packages to a mission. */
@RunWith(RobolectricTestRunner.class)
public class AddContentTest {

    private static File file(String name) throws Exception {
        File f = new File(System.getProperty("datasync.root"), name);
        // The content is the name's bytes, so sizes are predictable: notes.txt is 9 bytes.
        Files.write(f.toPath(), name.getBytes());
        return f;
    }

    @Test
    public void mapItemAndFileAddedFromTheDashboard() throws Exception {
        try (HostSession.Session s = joined()) {
            click(s, R.id.add_item);
            menu(s, "Map");
            String shown = tap(s, marker(s, "m1"));
            assertTrue(shown, shown.contains("Marker m1"));

            file("notes.txt");
            click(s, R.id.add_item);
            menu(s, "File");
            AlertDialog browser = (AlertDialog) latestDialog();
            pick(list(browser.getWindow().getDecorView()), "notes.txt");
            browser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            s.settle();
            assertEquals(Arrays.asList("m1", "notes.txt"), contents("Alpha"));
            // The mission's details count the map item and give the file's size
            click(s, R.id.mission_settings);
            // One map item and one file, whose 9 bytes come from file("notes.txt").
            assertEquals("1 item, 1 file (9 B)", ((TextView) dialog()
                    .findViewById(R.id.mission_contents)).getText().toString());
        }
    }

    @Test
    public void sentFromElsewhereThroughContactsAndTheMissionPicker() throws Exception {
        try (HostSession.Session s = joined()) {
            // The contact list's send-to connector of the mission
            marker(s, "c1");
            marker(s, "c2");
            // targetsUID lists the UIDs of the two markers just made, and contactUID is the UID of
            // the first subscribed feed.
            s.send(new Intent(
                    com.galdetix.android.datasync.contact.DataSyncContactReceiver.SEND_TO_MISSION_ACTION)
                            .putExtra("contactUID", FeedRepository2.getInstance()
                                    .getSubscribedFeeds().get(0).getUid())
                            .putExtra("targetsUID", new String[] {"c1", "c2"}));

            // A data package sent to Data Sync from the host's send-to menu: pick the mission
            marker(s, "p1");
            MissionPackageManifest mpm = new MissionPackageManifest("Pkg",
                    System.getProperty("datasync.root"));
            mpm.addMapItem("p1");
            mpm.addFile(file("report.txt"), null);
            // Every sender whose a() equals "Data Sync" must accept the package.
            for (o sender : j.b().c())
                if (sender.a().equals("Data Sync"))
                    assertTrue(sender.a(q.a(mpm), null));
            s.settle();
            // The send opens a mission picker listing missions by name, and picking Alpha routes
            // the package there.
            pick(list(dialog()), "Alpha");
            s.settle();
            // Both routes land in the mission: the contacts' two items first, then the package's
            // map item and its file.
            assertEquals(Arrays.asList("c1", "c2", "p1", "report.txt"), contents("Alpha"));
        }
    }

    @Test
    public void dataPackageFilePublishesWhatItHolds() throws Exception {
        try (HostSession.Session s = joined()) {
            marker(s, "k1");
            MissionPackageManifest mpm = new MissionPackageManifest("Pkg",
                    System.getProperty("datasync.root"));
            mpm.addMapItem("k1");
            mpm.addFile(file("readme.txt"), null);
            // Builds Pkg.zip from the manifest, and the browser below picks it by that name.
            new MissionPackageBuilder(mpm, null).run();

            click(s, R.id.add_item);
            menu(s, "File");
            AlertDialog browser = (AlertDialog) latestDialog();
            pick(list(browser.getWindow().getDecorView()), "Pkg.zip");
            browser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            s.settle();
            // The zip itself is not listed, only the map item and file it holds.
            assertEquals(Arrays.asList("k1", "readme.txt"), contents("Alpha"));
        }
    }

    @Test
    public void readOnlyMemberCannotAdd() throws Exception {
        HostSession.Session started = HostSession.open();
        // The default role is changed before joining so this device joins as read-only.
        HostSession.api("PUT", "missions/Alpha?creatorUid=host-example",
                "{\"defaultRole\":{\"type\":\"READ_ONLY\"}}".getBytes());
        try (HostSession.Session s = join(started)) {
            // Counting shown dialogs before and after the click proves Add opened none.
            int dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
            click(s, R.id.add_item);
            assertEquals("You do not have permission to add items",
                    ShadowToast.getTextOfLatestToast());
            assertEquals(dialogs, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
        }
    }
}
