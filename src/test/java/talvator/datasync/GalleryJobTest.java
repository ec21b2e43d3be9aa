/*
 * Robolectric tests of a mission's image gallery. The first test installs a fake camera and
 * picker, then adds images through each of them, sends a selected image as a data package, and
 * deletes it both locally and from the mission. The second test makes Bravo's newcomers read-only
 * and checks that adding images is refused. Many steps post work or wait on the server, so the
 * tests poll with until and await instead of asserting right after a click.
 */
package talvator.datasync;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static talvator.datasync.MediaUi.*;

import android.view.View;
import android.widget.GridView;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** Job 17: the gallery of a mission's images. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobTest {

    /** Ticks the select box of the grid's cell showing this name. */
    private static void select(GridView grid, String name) {
        // text finds the view showing the name; the loop climbs until the direct child of the
        // grid, which is the cell. The name must be shown inside this grid, or the climb leaves it
        // and fails.
        View cell = text(grid, name);
        while (cell.getParent() != grid)
            cell = (View) cell.getParent();
        // The select box is looked up within that cell only, so another cell's box is never
        // ticked.
        id(cell, R.id.gridImageSelect).performClick();
    }

    @Test
    public void browseAddByCameraOrPickerSelectAndDelete() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            addFile("Alpha", "photo.png", "image/png", PNG);
            cameraInstalled(s);
            pickerInstalled(s, "image/*");
            joinAndSync(s, "Alpha");
            click(s, s.view, R.id.mission_images);
            // The assertion's message is the full shown text; the name must appear on its own
            // indented line.
            assertTrue(s.settle(), s.settle().contains("\n  photo.png\n"));

            // Add: the camera's picture goes to the mission
            click(s, s.view, R.id.import_pic);
            // The picture from the camera is looked for on the server by its sha256, not by its
            // name.
            click(s, dialog(), "Camera");
            shoot(s, SHOT1);
            assertTrue(contents("Alpha").contains(sha256(SHOT1)));
            // The new image appears in the gallery under an IMG_ name.
            assertTrue(await(s, "IMG_").contains("IMG_"));

            // Add: a picture picked in another app
            java.io.File picked = java.io.File.createTempFile("picked", ".png");
            // The picker answer carries a file Uri to this temporary copy of SHOT2.
            java.nio.file.Files.write(picked.toPath(), SHOT2);
            click(s, s.view, R.id.import_pic);
            click(s, dialog(), "Image");
            pick(s, picked);
            // The upload completes asynchronously after the pick, so the server is polled.
            until(s, () -> contents("Alpha").contains(sha256(SHOT2)));

            // Select to send: the photo goes out in a data package
            GridView grid = (GridView) id(s.view, R.id.gridImages);
            // The multiselect mode is chosen before ticking. With Send, Done packs the ticked
            // images into a zip named after the mission plus " Gallery".
            click(s, s.view, R.id.multiselect);
            click(s, dialog(), "Send");
            select(grid, "photo.png");
            click(s, s.view, R.id.gridImagesSelectDone);
            until(s, () -> new java.io.File(System.getProperty("datasync.root"),
                    "tools/datapackage/Alpha Gallery.zip").exists());

            // Select for deletion: nothing selected is refused, then the photo is removed here
            click(s, s.view, R.id.multiselect);
            // Done with nothing ticked is refused with a toast and leaves the selection mode open,
            // so the tick and second Done below still act in Delete mode.
            click(s, dialog(), "Delete");
            click(s, s.view, R.id.gridImagesSelectDone);
            assertEquals("Select at least one item", ShadowToast.getTextOfLatestToast());
            select(grid, "photo.png");
            click(s, s.view, R.id.gridImagesSelectDone);
            click(s, dialog(), "OK");
            // Three images were present (photo.png and the two shots); removing photo.png locally
            // leaves two cells.
            until(s, () -> grid.getAdapter().getCount() == 2);
            assertTrue(find(grid, v -> v instanceof android.widget.TextView && ((android.widget
                    .TextView) v).getText().toString().startsWith("IMG_")) != null);
            // The plug-in then offers to remove it from the mission as well
            await(s, "Remove this content from the mission?");
            click(s, dialog(), "OK");
            // Confirming the follow-up prompt removes the photo from the server too.
            until(s, () -> !contents("Alpha").contains("photo.png"));
        }
    }

    @Test
    public void readOnlyMemberCannotAddImages() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            // The owner makes newcomers read-only
            HostSession.api("PUT", "missions/Bravo?creatorUid=host-example",
                    "{\"defaultRole\":{\"type\":\"MISSION_READ_ONLY\"}}"
                            .getBytes(StandardCharsets.UTF_8));
            // The role change was made on the server before joining, so this session joins Bravo
            // as read-only.
            join(s, "Bravo");
            click(s, s.view, R.id.mission_images);
            String shown = s.settle();
            assertTrue(shown, shown.contains("No images in this mission"));
            click(s, s.view, R.id.import_pic);
            assertEquals("You do not have permission to add items",
                    ShadowToast.getTextOfLatestToast());
            // The import method chooser never opens after the refusal.
            assertFalse(s.settle().contains("Select an import method"));
        }
    }
}
