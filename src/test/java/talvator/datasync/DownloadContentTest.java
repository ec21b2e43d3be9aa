/*
 * Robolectric tests of fetching mission content onto the device. They cover a large file fetched
 * in ranged parts and linked as a map item's attachment, a file fetched from its row's menu, and a
 * map item removed locally and then fetched again from the mission's map item list. Each test
 * opens the session first, seeds the server while no mission is joined, then hands the session to
 * ContentSteps.join. join closes the session if joining fails; after that, try-with-resources owns
 * it.
 */
package talvator.datasync;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static talvator.datasync.ContentSteps.*;

import android.content.DialogInterface;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FileContent;
import com.galdetix.android.util.AttachmentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.Arrays;

/** Job 14: downloading mission files and map items. */
@RunWith(RobolectricTestRunner.class)
public class DownloadContentTest {

    @Test
    public void fileDownloadedInPartsFromItsRow() throws Exception {
        HostSession.Session started = HostSession.open();
        // The bytes follow i*7 wrapped to a byte (i=40 gives 280, stored as 24), so a part written
        // at the wrong offset breaks the byte-for-byte comparison below.
        byte[] data = new byte[300000];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i * 7);
        // The returned hash is how the marker below refers to the file in its attachment list.
        String hash = addFile("Alpha", "big.bin", null, data);
        // The other client attaches the file to its map item
        cot(missionMarker("o1", "Other o1", "Alpha",
                "<attachment_list hashes='[\"" + hash + "\"]'/>"));
        try (HostSession.Session s = join(started)) {
            // Parts of 64 KB: five ranged requests
            DataSyncPreferences.set2(DataSyncPreferences.MULTIPART_FILE_DOWNLOAD, true);
            // download returns before any answer is handled, which is what lets the progress text
            // below be read while the parts are still outstanding.
            download(s, R.id.mission_files);
            Feed alpha = FeedRepository2.getInstance().getSubscribedFeeds().get(0);
            // The mission's row shows the download's progress while it runs
            assertEquals("0 of 1 downloaded",
                    FeedRefresh.getInstance().getFeedItem(alpha.uid).getDescription());
            // Settling lets all the ranged answers arrive; only then is the local file complete
            // enough to compare.
            s.settle();
            FileContent file = alpha.getFiles().get(0);
            assertArrayEquals(data, Files.readAllBytes(file.getLocalFile().toPath()));
            // The marker named the file's hash, so once downloaded the file becomes o1's only
            // attachment.
            assertEquals(Arrays.asList(file.getLocalFile()), AttachmentUtils.getAttachments("o1"));
        }
    }

    @Test
    public void fileDownloadedFromItsRowMenu() throws Exception {
        HostSession.Session started = HostSession.open();
        addFile("Alpha", "notes.txt", "text/plain", "notes".getBytes());
        try (HostSession.Session s = join(started)) {
            click(s, R.id.mission_files);
            // Each row has its own actions button; pressing the first row's button and settling
            // opens that file's menu, then the Download entry is confirmed.
            list(s.view).getChildAt(0).findViewById(R.id.actions).performClick();
            s.settle();
            menu(s, "Download");
            press(s, DialogInterface.BUTTON_POSITIVE);
            FileContent file = FeedRepository2.getInstance().getSubscribedFeeds().get(0)
                    .getFiles().get(0);
            assertArrayEquals("notes".getBytes(), Files.readAllBytes(file.getLocalFile().toPath()));
        }
    }

    @Test
    public void mapItemRemovedLocallyIsDownloadedAgain() throws Exception {
        HostSession.Session started = HostSession.open();
        cot(missionMarker("o1", "Other o1", "Alpha"));
        try (HostSession.Session s = join(started)) {
            // Removing the item raises a dialog, answered here with its negative button; the item
            // stays gone locally, as the null check shows.
            s.view.getRootGroup().b("o1").removeFromGroup();
            s.settle();
            press(s, DialogInterface.BUTTON_NEGATIVE);
            assertNull(s.view.getRootGroup().b("o1"));
            // Fetching the first row of the map items list restores o1 from the mission.
            download(s, R.id.mission_cot);
            s.settle();
            assertNotNull(s.view.getRootGroup().b("o1"));
        }
    }
}
