/*
 * Robolectric tests that change mission content in a host session and check both the publish
 * prompt and what the server then holds. Server state is read back through HostSession.api and
 * contents. Each test seeds mission items with cot, joins the mission, makes an edit and settles
 * the UI. It then usually answers the prompt with the positive button and queries the mission's
 * history or content list. The tests wait in real time with sleeps for the file watcher and
 * background publishes to act.
 */
package talvator.datasync;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static talvator.datasync.ContentSteps.contents;
import static talvator.datasync.ContentSteps.*;

import android.content.DialogInterface;
import android.os.Bundle;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.ai;
import com.galdetix.android.maps.ar;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.GeoPointMetaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Job 12: local edits of mission content are offered for publishing. */
@RunWith(RobolectricTestRunner.class)
public class PublishEditsTest {

    /**
     * Matched against the settled screen text to tell whether a publish prompt appeared.
     */
    private static final String PROMPT = "Publish this content to the mission?";

    @Test
    public void movedMissionItemIsPublishedAgain() throws Exception {
        // The session is opened, the marker is sent, and only then is the mission joined, so the
        // marker is already in the mission when joining.
        HostSession.Session started = HostSession.open();
        cot(missionMarker("o1", "Other o1", "Alpha"));
        try (HostSession.Session s = join(started)) {
            ar item = (ar) s.view.getRootGroup().b("o1");
            // The new position, 39.5 and -76.0, is what the history must contain after publishing.
            item.a(GeoPointMetaData.wrap(new GeoPoint(39.5, -76.0)));
            Bundle local = new Bundle();
            local.putBoolean("internal", true);
            // Dispatching the persist event for the moved item is what raises the prompt.
            s.view.getMapEventDispatcher().dispatch(new ai("item_persist", item, local));
            assertTrue(s.settle().contains(PROMPT));
            press(s, DialogInterface.BUTTON_POSITIVE);
            String history = HostSession.api("GET", "missions/Alpha/cot/o1/history", null);
            assertTrue(history, history.contains("lat=\"39.5\" lon=\"-76.0\""));
        }
    }

    @Test
    public void itemOfTwoMissionsIsPublishedOnceToEach() throws Exception {
        HostSession.Session started = HostSession.open();
        // The same uid o1 is placed in both missions, so a single edit concerns both.
        cot(missionMarker("o1", "Other o1", "Alpha"), missionMarker("o1", "Other o1", "Bravo"));
        try (HostSession.Session s = join(started)) {
            join(s, "Bravo");
            ar item = (ar) s.view.getRootGroup().b("o1");
            // With silentDataSyncPublish set, no prompt is answered here and the publish still has
            // to happen.
            item.setMetaBoolean("silentDataSyncPublish", true);
            item.a(GeoPointMetaData.wrap(new GeoPoint(39.5, -76.0)));
            Bundle local = new Bundle();
            local.putBoolean("internal", true);
            s.view.getMapEventDispatcher().dispatch(new ai("item_persist", item, local));
            s.settle();
            Thread.sleep(1000); // a repeated publish would have reached the server by now
            for (String mission : Arrays.asList("Alpha", "Bravo")) {
                String history = HostSession.api("GET", "missions/" + mission + "/cot/o1/history",
                        null);
                // Counting "<event " pieces after a split gives the event count: the seeded event
                // plus one publish makes 2, and a repeated publish would make 3.
                assertEquals(history, 2, history.split("<event ").length - 1);
            }
        }
    }

    @Test
    public void changedFileAndNewAttachmentArePublished() throws Exception {
        HostSession.Session started = HostSession.open();
        cot(missionMarker("o1", "Other o1", "Alpha"));
        try (HostSession.Session s = join(started)) {
            // The file sits under the directory named by the datasync.root system property.
            File notes = new File(System.getProperty("datasync.root"), "notes.txt");
            Files.write(notes.toPath(), "v1".getBytes());
            click(s, R.id.add_item);
            menu(s, "File");
            pick(list(dialog()), "notes.txt");
            press(s, DialogInterface.BUTTON_POSITIVE);

            // The file watcher polls every 4 s: the first pass records the file
            Thread.sleep(4500);
            Files.write(notes.toPath(), "version 2".getBytes());
            // The modification time is pushed 5 s ahead so the next watcher pass sees the file as
            // newer than the time it recorded.
            notes.setLastModified(System.currentTimeMillis() + 5000);
            Thread.sleep(4500);
            assertTrue(s.settle().contains(PROMPT));
            press(s, DialogInterface.BUTTON_POSITIVE);
            assertEquals(Arrays.asList("notes.txt", "o1"), contents("Alpha"));
            // "version 2" is 9 bytes, so a size of 9 shows the second version reached the server.
            assertTrue(HostSession.api("GET", "missions/Alpha", null).contains("\"size\":9}"));

            // A file under attachments/o1 belongs to the item with uid o1, and its appearance
            // alone raises the prompt.
            File photo = new File(FileSystemUtils.getItem("attachments"), "o1/photo.txt");
            photo.getParentFile().mkdirs();
            Files.write(photo.toPath(), "pic".getBytes());
            Thread.sleep(2500);
            assertTrue(s.settle().contains(PROMPT));
            press(s, DialogInterface.BUTTON_POSITIVE);
            assertEquals(Arrays.asList("notes.txt", "o1", "photo.txt"), contents("Alpha"));
        }
    }

    @Test
    public void newItemsGoOnlyToMissionsSetToAutoPublish() throws Exception {
        try (HostSession.Session s = joined()) {
            s.view.getRootGroup().addItem(userMarker("u1"));
            // Before auto-publish is set, a new item raises no prompt.
            assertFalse(s.settle().contains(PROMPT));

            click(s, R.id.mission_settings);
            dialog().findViewById(R.id.auto_publish).performClick();
            // Two positive presses answer two dialogs in turn to save the setting.
            press(s, DialogInterface.BUTTON_POSITIVE);
            press(s, DialogInterface.BUTTON_POSITIVE);
            s.view.getRootGroup().addItem(userMarker("u2"));
            assertTrue(s.settle().contains(PROMPT));
            press(s, DialogInterface.BUTTON_POSITIVE);
            // Only u2 is published; u1 was added before auto-publish was on and is never sent.
            assertEquals(Arrays.asList("u2"), contents("Alpha"));
        }
    }

    /** A marker the user places on the map */
    private static ar userMarker(String uid) {
        // Builds an item with uid u1 or u2 and the type string "a-f-G", titled and placed at 39.0,
        // -77.0.
        ar m = new ar(uid, "a-f-G");
        m.setTitle("User " + uid);
        m.setMetaString("entry", "user");
        m.a(GeoPointMetaData.wrap(new GeoPoint(39.0, -77.0)));
        return m;
    }
}
