/*
 * Drives one host session through the video flow from start to finish. A connection entry is sent
 * to mission Alpha through a send-to-mission intent, and the test waits until the server's CoT
 * record for Alpha holds it. Auto-publish is then turned on through the settings dialog, and a
 * second entry must prompt before it is published. The test next polls the timeline receiver until
 * the stream row shows and waits for a capture file in the cache directory. Last, a CoT event from
 * another client decides which connections the video component counts as received.
 */
package com.galdetix.android.datasync.hostjobs;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import atak.core.ud;
import atak.core.ue;

import com.galdetix.android.datasync.contact.DataSyncContactReceiver;
import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.missionapi.model.json.Feed;

import gov.tak.api.video.ConnectionEntry;
import gov.tak.api.video.a;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import talvator.datasync.CachePaths;
import talvator.datasync.FileStore;
import talvator.datasync.VideoDataSyncComponent;

/** Job 35: video aliases published to a mission, received streams tracked, thumbnails. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void aliasIsPublishedGetsAThumbnailAndReceivedStreamsAreTracked() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            // join returns the feed, and its UID later addresses both the contact intent and the
            // timeline request.
            Feed alpha = join(s, "Alpha");

            // The host's video tool sends one of its aliases to the mission's contact
            ConnectionEntry cam = new ConnectionEntry("Cam 1", "10.0.0.1", 554, -1, "/live",
                    a.b.U, 5000, 5000, -1, null, a.c.O);
            ud.a().l(cam);
            // The contact UID is the joined feed's, so the event goes to mission Alpha; the CoT
            // extra carries the same entry in the form ue.f returns.
            s.send(new Intent(DataSyncContactReceiver.SEND_TO_MISSION_ACTION)
                    .putExtra("contactUID", alpha.getUid())
                    .putExtra("com.galdetix.contact.CotEvent", ue.f(cam)));
            // await gets the mission's CoT path and the alias. Its result serves as each
            // assertion's message, so a failure prints what the server held.
            String cot = HostJobs.await("missions/Alpha/cot", "Cam 1");
            // Both the b-i-v type and the alias attribute must appear, so a different event that
            // merely names Cam 1 would not pass.
            assertTrue(cot, cot.contains("type=\"b-i-v\"") && cot.contains("alias=\"Cam 1\""));

            // With the mission set to auto-publish, a new alias is offered by its name; OK sends it
            s.view.findViewById(R.id.mission_settings).performClick();
            s.settle();
            ShadowDialog.getLatestDialog().findViewById(R.id.auto_publish).performClick();
            // Presses the latest dialog's positive button twice. It settles after each press, so
            // the second press reaches whichever dialog is newest after the first.
            for (int i = 0; i < 2; i++) {
                ((AlertDialog) ShadowDialog.getLatestDialog())
                        .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                s.settle();
            }
            ud.a().l(new ConnectionEntry("Cam 2", "10.0.0.3", 554, -1, "/live", a.b.U, 5000, 5000,
                    -1, null, a.c.O));
            // settle returns the rendered screen text, and the publish prompt must name Cam 2 in
            // that indented, line-broken form.
            String prompt = s.settle();
            assertTrue(prompt, prompt.contains("  Publish this content to the mission?\n  Cam 2\n"));
            ((AlertDialog) ShadowDialog.getLatestDialog())
                    .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Pressing OK on the prompt is what sends Cam 2, so the second await checks the
            // prompt's effect rather than the first publish.
            cot = HostJobs.await("missions/Alpha/cot", "Cam 2");
            assertTrue(cot, cot.contains("alias=\"Cam 2\""));

            // The mission's timeline shows the stream with a thumbnail taken from it
            Intent timeline = new Intent(TimelineReceiver.ACTION_SHOW_TIMELINE)
                    .putExtra("mission", alpha.getUid());
            String shown = s.send(timeline);
            // Sends the timeline intent at most 20 more times and stops as soon as the play row
            // appears. If it never appears, the assertion below fails with the last rendering as
            // its message.
            for (int i = 0; i < 20 && !shown.contains("  Play video stream\n"); i++)
                shown = s.send(timeline); // the mission's change reaches this client later
            assertTrue(shown, shown.contains("  Play video stream\n"));
            // The row must be labelled by the alias Cam 1, and no row may fall back to the
            // Untitled label.
            assertTrue(shown, shown.contains("  Cam 1\n") && !shown.contains("Untitled"));
            // The expected thumbnail path is built from the entry's UID and the cache directory,
            // so it can be polled before the file exists.
            File thumb = FileStore.getCaptureFileForUid(cam.getUID(), CachePaths.CACHE_DIR);
            // Allows at most 50 settle rounds for the capture to be written. A missing file after
            // that fails the assertion below.
            for (int i = 0; i < 50 && !thumb.exists(); i++)
                s.settle();
            assertTrue(thumb.exists());

            // A stream another client shares is listed and known as received
            cot(event("vid-2", "b-i-v", "<__video><ConnectionEntry uid=\"vid-2\""
                    + " alias=\"Drone\" protocol=\"rtsp\" address=\"10.0.0.2\" port=\"554\"/>"
                    + "</__video>"));
            // Lets the incoming event be handled before the lookup by vid-2.
            s.settle();
            assertNotNull(ud.a().e("vid-2"));
            // The stream shared by another client counts as a received connection. The host's own
            // Cam 1 does not, even though it was published to the same mission.
            assertTrue(VideoDataSyncComponent.containsConnection(ud.a().e("vid-2")));
            assertFalse(VideoDataSyncComponent.containsConnection(cam));
        }
    }
}
