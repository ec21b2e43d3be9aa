/*
 * Robolectric test of hiding and showing a mission's map items, by time window and by the missions
 * list's eye toggle. A marker from another client is joined into Alpha. Dragging the slider's
 * newest end back hides it, and a fresh, untouched OK shows it again. From the missions list, the
 * eye button toggles it off and on. Visibility changes arrive through posted work, so each check
 * polls with until.
 */
package talvator.datasync;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static talvator.datasync.MediaUi.*;

import android.view.MotionEvent;
import android.view.View;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.dropdown.DropDownManager;
import com.galdetix.android.layers.RangeSeekBar;
import com.galdetix.android.maps.am;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 18: showing and hiding a mission's items on the map. */
@RunWith(RobolectricTestRunner.class)
public class MapVisibilityJobTest {

    @Test
    public void timeSliderAndMissionToggleHideAndShowItems() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            cot(missionMarker("marker-1", "Marker One", "Alpha"));
            join(s, "Alpha");
            until(s, () -> s.view.getRootGroup().b("marker-1") != null);
            am marker = s.view.getRootGroup().b("marker-1");
            assertTrue(marker.getVisible());

            // Show items since: the newest end dragged back a week hides today's marker
            click(s, s.view, R.id.visibility_manager);
            // The visibility manager opens the Show Items Since dialog holding the range slider.
            assertTrue(s.settle().contains("Show Items Since"));
            RangeSeekBar<?> bar = (RangeSeekBar<?>) find(dialog(), v -> v instanceof RangeSeekBar);
            // The bar is given a 300-pixel width so the touch x values fall on it: the drag starts
            // at its right end (299) and ends at 200.
            bar.layout(0, 0, 300, 40);
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 299, 20, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 20, 0));
            assertTrue(s.settle().contains("7 d ago"));
            click(s, dialog(), "OK");
            // The filter applies only after OK, and asynchronously.
            until(s, () -> !marker.getVisible());

            // Untouched, the slider shows everything up to now
            click(s, s.view, R.id.visibility_manager);
            // A new dialog starts with the slider untouched, covering everything up to now, so OK
            // alone restores the marker.
            click(s, dialog(), "OK");
            until(s, marker::getVisible);

            // The mission's eye in the missions list
            DropDownManager.a().back();
            // Going back leaves the mission's dashboard for the missions list.
            s.settle();
            // get throws if no list item is titled Alpha.
            FeedListItem alpha = FeedRefresh.getInstance().listFeedItems().stream()
                    .filter(f -> "Alpha".equals(f.getTitle())).findFirst().get();
            until(s, alpha::isVisible);
            View row = text(s.view, "Alpha");
            // The climb stops at the first ancestor that contains the eye button, which is Alpha's
            // row.
            while (find(row, v -> v.getId() == R.id.mission_visibility) == null)
                row = (View) row.getParent();
            click(s, row, R.id.mission_visibility);
            until(s, () -> !marker.getVisible());
            click(s, row, R.id.mission_visibility);
            until(s, marker::getVisible);
            // The eye toggles act directly and never open the time slider dialog.
            assertFalse(s.settle().contains("Show Items Since"));
        }
    }
}
