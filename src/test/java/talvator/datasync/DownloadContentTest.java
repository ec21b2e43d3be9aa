package talvator.datasync;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static talvator.datasync.ContentSteps.*;

import android.content.DialogInterface;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.FileContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

/** Job 14: downloading mission files and map items. */
@RunWith(RobolectricTestRunner.class)
public class DownloadContentTest {

    @Test
    public void fileDownloadedInPartsFromItsRow() throws Exception {
        HostSession.Session started = HostSession.open();
        byte[] data = new byte[300000];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i * 7);
        addFile("Alpha", "big.bin", null, data);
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
        cot(missionMarker("o1", "Other o1", "Alpha"));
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
