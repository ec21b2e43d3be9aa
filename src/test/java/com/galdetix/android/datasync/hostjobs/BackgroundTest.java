/*
 * Drives the plug-in's background work from outside: files written to disk, intents sent through
 * the session, and server changes made through the API. Each test opens a HostSession in
 * try-with-resources so it is closed even when an assertion fails. The session's settle snapshots
 * of the screen are the main way to observe results. The first test waits on the server through
 * HostJobs.await before it checks what is prompted. The third test counts GET lines in the session
 * server's access log to measure download attempts.
 */
package com.galdetix.android.datasync.hostjobs;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.galdetix.android.datasync.contact.DataSyncContactReceiver;
import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.receiver.ChannelsReceiver;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import talvator.datasync.FeedDatabase;
import talvator.datasync.ServerContactManager;

/** Job 37: file and attachment watchers, channels, the server-contact cache, download retry. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Test
    public void changedMissionFilesAndNewAttachmentsAreOfferedForPublishing() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            Feed alpha = join(s, "Alpha");
            File notes = new File(FileSystemUtils.getItem("tools"), "notes.txt");
            notes.getParentFile().mkdirs();
            Files.write(notes.toPath(), "v1".getBytes(StandardCharsets.UTF_8));
            s.send(new Intent(DataSyncContactReceiver.SEND_TO_MISSION_ACTION)
                    .putExtra("contactUID", alpha.getUid()).putExtra("filepath", notes.getPath())
                    .putExtra("mimeType", "text/plain"));
            // Waiting until Alpha's server answer names notes.txt makes sure the send has finished
            // before the marker is added and the first snapshot is checked.
            HostJobs.await("missions/Alpha", "notes.txt");
            cot(missionMarker("marker-1", "Hostile 1", "Alpha"));
            // Right after the file was sent and the marker added, nothing has changed yet, so no
            // publish prompt may appear.
            assertFalse(s.settle().contains("Publish Content"));

            // The file is edited outside the plug-in (after the watcher's next pass has seen it,
            // 4 s at most); a photo is attached to the mission item
            Thread.sleep(4500);
            // The 4.5 s pause is half a second beyond the 4 s bound stated above; settling then
            // runs the main-looper work that pass queued while the file was still v1.
            s.settle();
            Files.write(notes.toPath(), "v2, edited".getBytes(StandardCharsets.UTF_8));
            // Moving the modification time 5 s ahead gives a clearly later timestamp than the v1
            // write, even where the file system stores times coarsely.
            notes.setLastModified(System.currentTimeMillis() + 5000);
            // The folder name is the UID of the marker sent above, which is what ties the photo to
            // that mission item.
            File photo = new File(FileSystemUtils.getItem("attachments"), "marker-1/photo.jpg");
            photo.getParentFile().mkdirs();
            Files.write(photo.toPath(), new byte[] {1, 2, 3});
            // These are the rows as settle prints them, each line indented two spaces: the file
            // row with its mission and a Dismiss entry, and the attachment row with its mission.
            String file = "  notes.txt\n  Alpha\n  Dismiss\n", attachment = "  photo.jpg\n  Alpha\n";
            String shown = "";
            // The loop polls at most 10 settle rounds and stops as soon as both blocks appear;
            // after 10 rounds the last snapshot goes to the assertion unchanged.
            for (int i = 0; i < 10 && !(shown.contains(file) && shown.contains(attachment)); i++)
                shown = s.settle();
            // Both blocks are searched from the dialog header onward, so they must belong to the
            // Publish Content prompt and not to earlier output.
            int prompt = shown.indexOf("[dialog]\n  Publish Content\n");
            assertTrue(shown, prompt >= 0 && shown.indexOf(file, prompt) > 0
                    && shown.indexOf(attachment, prompt) > 0);
        }
    }

    @Test
    public void channelsTurnedOffDropTheirMissionsAndServerContactsAreCached() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            // Alpha is put in group Red and Bravo in Blue, so one channel change below touches
            // only Bravo.
            api("PUT", "missions/Alpha?creatorUid=host-example", "{\"groups\":[\"Red\"]}");
            api("PUT", "missions/Bravo?creatorUid=host-example", "{\"groups\":[\"Blue\"]}");
            Feed alpha = join(s, "Alpha");
            Feed bravo = join(s, "Bravo");

            // The Blue channel is turned off for this device's server
            api("PUT", "groups/active", "[{\"name\":\"Blue\",\"active\":false}]");
            // The broadcast names the server 127.0.0.1. Once the plug-in has read the active
            // groups again, Bravo, which is only in Blue, is gone and Alpha stays.
            s.send(new Intent(ChannelsReceiver.CHANNELS_UPDATED_ACTION)
                    .putExtra("server", "127.0.0.1"));
            assertFalse(FeedDatabase.getInstance().containsFeed(bravo));
            assertTrue(FeedDatabase.getInstance().containsFeed(alpha));

            // Another client known to the server is a contact once the plug-in starts again
            cot();
            // The restart happens within the same session, so the server state from above stays in
            // place; afterwards the contact for OTHER must give "OTHER" from c().
            s.restart();
            assertEquals("OTHER", ServerContactManager.getInstance().getContact(OTHER)
                    .c());
        }
    }

    @Test
    public void failedDownloadsAreRetriedUpToTheLimit() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            join(s, "Alpha");
            // Both files are added by another client; their hashes build the DELETE paths and the
            // access-log lines counted below.
            String first = upload("first.txt"), second = upload("second.txt");
            s.settle();
            // The files are gone from the server's store before the user downloads them
            api("DELETE", "files/" + first, null);
            api("DELETE", "files/" + second, null);
            clickRow(s, "Alpha");
            clickRow(s, "Files");

            download(s, "first.txt");
            // With the default preferences, the first attempt is followed by five retries: 1 + 5 =
            // 6 GETs for first.txt.
            assertEquals(1 + 5, s.server.getAccessLog().stream()
                    .filter(r -> r.equals("GET /api/files/" + first)).count());

            // commit writes synchronously, so retries are already off when the second download
            // starts.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putBoolean("datasyncAutoRetryFailedDownloads", false).commit();
            download(s, "second.txt");
            // With retry off, the single failed attempt is the only request.
            assertEquals(1, s.server.getAccessLog().stream()
                    .filter(r -> r.equals("GET /api/files/" + second)).count());
        }
    }

    /** Another client adds a file to Alpha; returns its hash. */
    private static String upload(String name) throws Exception {
        // The text embeds the name, so the two files have different contents and different hashes.
        return addFile("Alpha", name, null, ("text of " + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Taps the file's row in the open list and confirms the download. */
    private static void download(HostSession.Session s, String name) throws Exception {
        // The confirmation dialog exists only after the row tap, so the two steps must run in this
        // order.
        clickRow(s, name);
        press(s, DialogInterface.BUTTON_POSITIVE);
    }
}
