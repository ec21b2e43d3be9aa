package talvator.datasync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static talvator.datasync.ContentSteps.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FileContent;
import com.galdetix.android.util.AttachmentUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.nio.file.Files;
import java.util.Arrays;

/** Job 14: downloading mission files and map items. */
@RunWith(RobolectricTestRunner.class)
public class DownloadContentTest {

    /** Opens the first row of the list the dashboard button opens, and confirms the download. */
    private static void download(HostSession.Session s, int listButton) throws Exception {
        click(s, listButton);
        ListView rows = list(s.view);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        s.settle();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the button's click runs: the download is queued, its answers not yet handled
        Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
    }

    @Test
    public void fileDownloadedInPartsFromItsRow() throws Exception {
        HostSession.Session started = HostSession.open();
        byte[] data = new byte[300000];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i * 7);
        String hash = new JSONObject(HostSession.api("POST", "files?name=big.bin&creatorUid=other",
                data)).getJSONObject("data").getString("hash");
        HostSession.api("PUT", "missions/Alpha/contents?creatorUid=other",
                ("{\"hashes\":[\"" + hash + "\"]}").getBytes());
        // The other client attaches the file to its map item
        otherClientAdds("Alpha", "o1", "<attachment_list hashes='[\"" + hash + "\"]'/>");
        try (HostSession.Session s = join(started)) {
            // Parts of 64 KB: five ranged requests
            DataSyncPreferences.set2(DataSyncPreferences.MULTIPART_FILE_DOWNLOAD, true);
            download(s, R.id.mission_files);
            Feed alpha = FeedRepository2.getInstance().getSubscribedFeeds().get(0);
            // The mission's row shows the download's progress while it runs
            assertEquals("0 of 1 downloaded",
                    FeedRefresh.getInstance().getFeedItem(alpha.uid).getDescription());
            s.settle();
            FileContent file = alpha.getFiles().get(0);
            assertArrayEquals(data, Files.readAllBytes(file.getLocalFile().toPath()));
            assertEquals(Arrays.asList(file.getLocalFile()), AttachmentUtils.getAttachments("o1"));
        }
    }

    @Test
    public void mapItemRemovedLocallyIsDownloadedAgain() throws Exception {
        HostSession.Session started = HostSession.open();
        otherClientAdds("Alpha", "o1");
        try (HostSession.Session s = join(started)) {
            s.view.getRootGroup().b("o1").removeFromGroup();
            s.settle();
            press(s, DialogInterface.BUTTON_NEGATIVE);
            assertNull(s.view.getRootGroup().b("o1"));
            download(s, R.id.mission_cot);
            s.settle();
            assertNotNull(s.view.getRootGroup().b("o1"));
        }
    }
}
