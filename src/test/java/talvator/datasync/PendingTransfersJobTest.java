/*
 * Robolectric test of the pending transfers dialog. With the server disabled, two camera pictures
 * wait in the outbox, and Sync with the timeline display on opens the dialog listing them, along
 * with the mission file not yet downloaded. Upload All has no effect while offline. One upload is
 * then cancelled from its row. When the server comes back, only the other picture arrives, and
 * Download All fetches the mission file. Each shoot answers the camera launch its click started,
 * in order.
 */
package talvator.datasync;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static talvator.datasync.MediaUi.*;

import android.view.View;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.dropdown.DropDownManager;
import com.galdetix.android.missionapi.model.json.FileContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Job 26: the pending transfers dialog. */
@RunWith(RobolectricTestRunner.class)
public class PendingTransfersJobTest {

    @Test
    public void cancelUploadAllAndDownloadAll() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            addFile("Alpha", "photo.png", "image/png", PNG);
            cameraInstalled(s);
            join(s, "Alpha");

            // Offline, two pictures wait in the outbox
            serverEnabled(s, false);
            click(s, s.view, R.id.mission_images);
            // Each pass launches the fake camera and answers it, adding one picture.
            for (byte[] shot : new byte[][] {SHOT1, SHOT2}) {
                click(s, s.view, R.id.import_pic);
                click(s, dialog(), "Camera");
                shoot(s, shot);
            }
            DropDownManager.a().back();
            s.settle();

            // With the timeline display on, Sync shows the pending transfers dialog
            DataSyncPreferences.set2("datasyncDisplayMissionTimeline", true);
            // With the timeline preference set beforehand, Sync opens the pending transfers dialog
            // instead of syncing directly.
            click(s, s.view, R.id.mission_sync);
            View pending = dialog();
            String shown = s.settle();
            assertTrue(shown, shown.contains("photo.png"));

            // Upload All needs the server
            click(s, pending, R.id.upload_all);
            // Still offline, the first picture is absent from the server after Upload All.
            assertFalse(contents("Alpha").contains(sha256(SHOT1)));
            hint(s);
            // Cancel is pressed on whatever dialogs Upload All stacked on top, until the pending
            // dialog is the latest again.
            while (dialog() != pending)
                click(s, dialog(), "Cancel");

            // Cancel the first picture's upload
            View row = find(pending, v -> v instanceof android.widget.TextView
                    && ((android.widget.TextView) v).getText().toString().startsWith("Add IMG_"));
            // The row's text is remembered so its absence can be checked after cancelling.
            String cancelled = row instanceof android.widget.TextView
                    ? ((android.widget.TextView) row).getText().toString() : null;
            // Climbs from the text to the ancestor that holds its delete button.
            while (find(row, v -> v.getId() == R.id.delete) == null)
                row = (View) row.getParent();
            click(s, row, R.id.delete);
            click(s, dialog(), "Yes");
            assertFalse(s.settle().contains(cancelled));

            // Back online: the other picture goes up, the cancelled one never does
            serverEnabled(s, true);
            // Once back online, the remaining queued picture is uploaded on its own.
            until(s, () -> contents("Alpha").contains(sha256(SHOT2)));
            assertFalse(contents("Alpha").contains(sha256(SHOT1)));

            // Download All
            click(s, pending, R.id.download_all);
            // The download is confirmed, then polled until the mission file's content, keyed by
            // its sha256, is marked downloaded.
            click(s, dialog(), "OK");
            until(s, () -> ((FileContent) FeedRepository2.getInstance().getFeeds().get(0)
                    .getContent(sha256(PNG))).isDownloaded());
        }
    }
}
