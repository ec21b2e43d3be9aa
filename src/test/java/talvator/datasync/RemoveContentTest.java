/*
 * Checks the remove prompt and the delete choices for mission Alpha. A map item removed from its
 * group leaves the mission only when the prompt is confirmed. A file can be deleted from the
 * server while staying on the device, or from the device while staying on the server. addFile and
 * delete drive the UI through the shared step helpers in a fixed sequence of menus and buttons, so
 * a change in the order of those dialogs breaks both.
 */
package talvator.datasync;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static talvator.datasync.ContentSteps.contents;
import static talvator.datasync.ContentSteps.*;

import android.content.DialogInterface;
import android.widget.ListView;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** Job 13: removing content from a mission, on the server and/or on the device. */
@RunWith(RobolectricTestRunner.class)
public class RemoveContentTest {

    /**
     * Must keep the remove prompt's exact wording, since it is looked for as a substring of the
     * settled text.
     */
    private static final String PROMPT = "Remove this content from the mission?";

    @Test
    public void itemDeletedOnTheMapLeavesTheMissionOnlyWhenConfirmed() throws Exception {
        HostSession.Session started = HostSession.open();
        // Two items are seeded so that one prompt can be declined and the other confirmed in the
        // same session.
        cot(missionMarker("o1", "Other o1", "Alpha"));
        cot(missionMarker("o2", "Other o2", "Alpha"));
        try (HostSession.Session s = join(started)) {
            s.view.getRootGroup().b("o1").removeFromGroup();
            assertTrue(s.settle().contains(PROMPT));
            // Declining keeps o1 in the mission although it was removed from its map group.
            press(s, DialogInterface.BUTTON_NEGATIVE);
            s.view.getRootGroup().b("o2").removeFromGroup();
            assertTrue(s.settle().contains(PROMPT));
            press(s, DialogInterface.BUTTON_POSITIVE);
            // Only o1 is left: the removal of o2 was confirmed, that of o1 declined.
            assertEquals(Collections.singletonList("o1"), contents("Alpha"));
        }
    }

    @Test
    public void fileRemovedFromTheServerOrFromTheDevice() throws Exception {
        try (HostSession.Session s = joined()) {
            // Both files are added before the file list is opened, each through the full add-item
            // sequence in addFile.
            File keep = addFile(s, "keep.txt"), drop = addFile(s, "drop.txt");
            click(s, R.id.mission_files);

            // delete_server takes keep.txt off the server only and delete_local takes drop.txt off
            // the device only; so Alpha lists just drop.txt, keep.txt is still on disk and
            // drop.txt is gone.
            delete(s, "keep.txt", R.id.delete_server);
            delete(s, "drop.txt", R.id.delete_local);
            assertEquals(Arrays.asList("drop.txt"), contents("Alpha"));
            assertTrue(keep.exists());
            assertFalse(drop.exists());
        }
    }

    private static File addFile(HostSession.Session s, String name) throws Exception {
        // The file sits under the folder named by datasync.root and holds its own name as content,
        // so keep.txt is 8 bytes.
        File f = new File(System.getProperty("datasync.root"), name);
        Files.write(f.toPath(), name.getBytes());
        click(s, R.id.add_item);
        menu(s, "File");
        pick(list(dialog()), name);
        press(s, DialogInterface.BUTTON_POSITIVE);
        return f;
    }

    /** The file's row menu: Delete, Delete (not Replace), tick one box, Delete. */
    private static void delete(HostSession.Session s, String name, int box) throws Exception {
        // Only rows the ListView has laid out are searched, since getChildCount counts those
        // children; every row whose text starts with name gets its actions view clicked, so a name
        // that prefixes another, like keep.txt and keep.txt.old, would open both.
        ListView rows = list(s.view);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (texts(rows.getChildAt(i)).startsWith(name))
                rows.getChildAt(i).findViewById(R.id.actions).performClick();
        s.settle();
        menu(s, "Delete");
        // The neutral button is the Delete choice of the dialog that also offers Replace, as the
        // comment on this method describes.
        press(s, DialogInterface.BUTTON_NEUTRAL);
        // box is R.id.delete_server or R.id.delete_local; exactly one is ticked before the final
        // positive press.
        dialog().findViewById(box).performClick();
        press(s, DialogInterface.BUTTON_POSITIVE);
    }
}
