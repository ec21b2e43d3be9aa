/*
 * Runs the timeline fixture and checks the images its rows show: the capture cached for a map
 * item, the thumbnail made for a video stream entry and an image's thumbnail after download. It
 * also checks saving snapshots from the entry menu and retaking a capture once the covering area
 * goes. Images load off the main thread, so every image read goes through image(), which waits
 * until the view holds a bitmap. For the tap step the session view is put into the host activity's
 * window and taken out again afterwards.
 */
package com.galdetix.android.datasync.timeline;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.galdetix.android.data.d;
import com.galdetix.android.data.e;
import com.galdetix.android.data.j;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.z;
import com.galdetix.android.missionapi.model.json.FileContent;
import com.galdetix.coremap.maps.coords.GeoBounds;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.MutableGeoBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import talvator.datasync.CachePaths;
import talvator.datasync.FileStore;

/**
 * Job 20: map snapshots and image and video thumbnails of timeline entries (the renderer and the
 * video decoder are plain stand-ins: their images are blank or a placeholder)
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineSnapshotTest {

    @Test
    public void entriesShowSnapshotsAndThumbnails() throws Exception {
        try (TimelineFixture t = new TimelineFixture()) {
            // A tool holds an area's data on this device
            e tool = new e(Collections.singleton("area"));
            // The area file sits beside the capture directory, and the handler's bounds cover the
            // whole globe, so every map item falls inside it.
            tool.addHandler(new Area(new File(FileStore.CAPTURE_DIR.getParentFile(), "x.area")));
            j.b().a(tool);
            // A video event with a ConnectionEntry, sent to Alpha, gives the timeline an entry
            // whose thumbnail is written to the cache directory as video-1.png.
            t.cot("<event version=\"2.0\" uid=\"video-1\" type=\"b-i-v\" how=\"m-g\""
                    + " time=\"2020-01-01T00:00:00Z\" start=\"2020-01-01T00:00:00Z\""
                    + " stale=\"2099-01-01T00:00:00Z\"><point lat=\"0\" lon=\"0\" hae=\"0\""
                    + " ce=\"1\" le=\"1\"/><detail><__video><ConnectionEntry uid=\"video-1\""
                    + " alias=\"Cam\" protocol=\"rtsp\" address=\"127.0.0.1\" port=\"1\""
                    + " path=\"/cam\"/></__video><contact callsign=\"Cam\"/><marti>"
                    + "<dest mission=\"Alpha\"/></marti></detail></event>");
            t.s.settle();

            // The map item's snapshot is captured, cached and shown
            assertTrue(FileStore.getCaptureFileForUid("marker-1", FileStore.CAPTURE_DIR).isFile());
            assertNotNull(image(t, t.find("Marker One")));
            // A current snapshot is not taken again when its row shows again
            File capture = FileStore.getCaptureFileForUid("marker-1", FileStore.CAPTURE_DIR);
            // The capture's modification time is used as its marker: if the time is unchanged
            // after the row is rendered again, no new capture was taken.
            long taken = capture.lastModified();
            image(t, t.find("Marker One"));
            // Settling first lets any capture that rendering might have started finish before the
            // comparison.
            t.s.settle();
            assertEquals(taken, capture.lastModified());

            // The video stream's thumbnail
            assertTrue(new File(CachePaths.CACHE_DIR, "video-1.png").isFile());
            assertTrue(t.row(t.find("Cam")).contains("Play video stream"));
            assertNotNull(image(t, t.find("Cam")));

            // An image downloaded from its row shows its thumbnail
            t.loadAll();
            // The content button asks to download the file, and the positive button of the dialog
            // that follows confirms it.
            t.adapter.getView(t.find("photo.png"), null, t.list())
                    .findViewById(R.id.timeline_row_content_button).performClick();
            t.s.settle();
            press(t.s, DialogInterface.BUTTON_POSITIVE);
            File photo = null;
            for (FileContent f : feed("Alpha").getFiles())
                if ("photo.png".equals(f.getFileName()))
                    photo = f.getLocalFile();
            assertTrue(photo.isFile());
            Bitmap thumb = image(t, t.find("photo.png"));
            assertTrue(thumb != null && thumb.getWidth() > 0);
            // A finger's tap on its row (beside its views), in the host's window, shows it in
            // the host's image viewer
            String[] viewed = heard("com.galdetix.maps.images.DISPLAY", "imageURI");
            ((Activity) t.s.view.getContext()).setContentView(t.s.view);
            // The view has just been placed in the host activity's window so that selection, child
            // positions and touch dispatch work as on screen, and viewed was set up before the tap
            // so that the display intent the tap sends is caught.
            t.list().setSelection(t.find("photo.png"));
            t.s.settle();
            // getChildAt takes an on-screen index, so the adapter position is offset by the first
            // visible one; for example, position 9 with position 6 first visible is child 3.
            View row = t.list().getChildAt(t.find("photo.png") - t.list().getFirstVisiblePosition());
            long now = SystemClock.uptimeMillis();
            // A DOWN and an UP at the same time and point, 2 px inside the row's left edge and at
            // half its height, make a tap that misses the row's own buttons.
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
                t.list().dispatchTouchEvent(MotionEvent.obtain(now, now, action, row.getLeft() + 2,
                        row.getTop() + row.getHeight() / 2f, 0));
            t.s.settle();
            ((ViewGroup) t.s.view.getParent()).removeView(t.s.view);
            // viewed[0] holds the imageURI extra of the display intent, which must name the
            // downloaded file.
            assertEquals(Uri.fromFile(photo).toString(), viewed[0]);

            // The entry menu saves the map item's snapshot
            t.menu(t.find("Marker One"), R.id.timeline_entry_save);
            String toast = ShadowToast.getTextOfLatestToast();
            assertTrue(toast, toast.startsWith("Snapshot saved to "));
            // 18 is the length of "Snapshot saved to ", so the rest of the toast is the folder
            // path, and exactly one jpg there is the marker's snapshot.
            File[] saved = new File(toast.substring(18)).listFiles((d, n) -> n.endsWith(".jpg"));
            assertTrue(saved != null && saved.length == 1);

            // A row with no capture saves its own image, tapped as the list shows it
            t.list().setSelection(t.find("notes.txt"));
            t.s.settle();
            // This time the row comes from the list's own children after scrolling it into view,
            // not from a freshly inflated adapter view.
            t.list().getChildAt(t.find("notes.txt") - t.list().getFirstVisiblePosition())
                    .findViewById(R.id.timeline_button_expand).performClick();
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(
                    popup.getMenu().findItem(R.id.timeline_entry_save));
            // The folder named in the first toast now holds a second jpg, the one saved from the
            // notes.txt row.
            assertEquals(2, new File(toast.substring(18)).listFiles((d, n) -> n.endsWith(".jpg")).length);

            // The tool's area goes: the snapshot it covers is taken again
            assertTrue(capture.setLastModified(0));
            // The tool passed to j.b().a above is passed here to j.b().b, which is what this
            // step's retake depends on.
            j.b().b(tool);
            until(t.s, () -> capture.lastModified() > 0);
        }
    }

    /** A tool's handler of an area that covers the whole map */
    private static class Area extends d implements z {
        Area(File file) {
            super(file);
        }

        @Override
        public GeoPoint getPoint(GeoPoint point) {
            return new GeoPoint(0, 0);
        }

        @Override
        public GeoBounds getBounds(MutableGeoBounds bounds) {
            // Point and bounds are constant: the bounds run from -90,-180 to 90,180, so any map
            // item is covered, and import and delete do nothing.
            return new GeoBounds(-90, -180, 90, 180);
        }

        @Override
        public String getMIMEType() {
            return "text/plain";
        }

        @Override
        public String getContentType() {
            return "Area";
        }

        @Override
        public void importContent() {
        }

        @Override
        public void deleteContent() {
        }
    }

    /** The image the row at a position shows once loaded (thumbnails load off the main thread) */
    private static Bitmap image(TimelineFixture t, int position) throws Exception {
        // A fresh view is inflated for the position, and its ImageView is polled until it holds a
        // BitmapDrawable with a bitmap, which is then returned.
        ImageView image = t.adapter.getView(position, null, t.list())
                .findViewById(R.id.timeline_row_content_image);
        until(t.s, () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }
}
