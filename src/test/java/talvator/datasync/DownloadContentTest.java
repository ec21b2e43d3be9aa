package talvator.datasync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static talvator.datasync.ContentSteps.*;

import android.content.DialogInterface;
import android.widget.ListView;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.FileContent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

/** Job 14: downloading mission files and map items. */
@RunWith(RobolectricTestRunner.class)
public class DownloadContentTest {

    /** Opens the first row of the list the dashboard button opens, and confirms the download. */
    private static void download(HostSession.Session s, int listButton) throws Exception {
        click(s, listButton);
        ListView rows = list(s.view);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        s.settle();
        press(s, DialogInterface.BUTTON_POSITIVE);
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
        try (HostSession.Session s = join(started)) {
            // Parts of 64 KB: five ranged requests
            DataSyncPreferences.set2(DataSyncPreferences.MULTIPART_FILE_DOWNLOAD, true);
            download(s, R.id.mission_files);
            FileContent file = FeedRepository2.getInstance().getSubscribedFeeds().get(0)
                    .getFiles().get(0);
            assertArrayEquals(data, Files.readAllBytes(file.getLocalFile().toPath()));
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
            assertNotNull(s.view.getRootGroup().b("o1"));
        }
    }
}
