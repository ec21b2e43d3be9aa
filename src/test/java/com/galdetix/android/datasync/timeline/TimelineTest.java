/*
 * Robolectric tests that drive the mission timeline through a TimelineFixture, which each test
 * closes with try-with-resources. The first test runs one long scenario in a fixed order: paging,
 * the fading scroll-to-top button, search, download, refresh, the entry menu and the gallery view.
 * Later steps rely on what earlier ones left behind, such as the downloaded text, the added file
 * and the tagged logs. The second test opens the all-missions view and checks the joined count,
 * the strip's status icon and mission order. It reads that order through sortBy, which selects a
 * sorter in the spinner and reads names back from the mission adapter.
 */
package com.galdetix.android.datasync.timeline;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.hierarchy.SortSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import talvator.datasync.AlphabeticalSort;
import talvator.datasync.TimelineSimilarProvider;
import talvator.datasync.UpdatedSort;

/** Job 9: the mission timeline */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    @Test
    public void timelineShowsAMissionsChangesWithSearchMenusAndGrid() throws Exception {
        // Every step below shares this fixture, so moving a step changes what later find() calls
        // return.
        try (TimelineFixture t = new TimelineFixture()) {
            // The summary row, then the changes newest first, one page at a time
            String shown = t.s.settle();
            // Passing the whole shown text as the message prints the screen's content when the
            // check fails.
            assertTrue(shown, shown.contains("Alpha\n") && shown.contains("Sync\n"));
            // The deleted file shows in two rows, its deletion and an older version marked as not
            // the latest, and each carries the name on its own line.
            assertTrue(t.row(t.find("Content was deleted")).contains("gone.txt\n"));
            assertTrue(t.row(t.find("Not the latest version")).contains("gone.txt\n"));
            assertTrue(t.row(t.find("notes.txt")).contains("Tap to download file: 14 B"));
            assertTrue(t.find("Marker One") > 0 && t.find("Ext") > 0);
            // Changes load newest first one page at a time, so the oldest rows such as the
            // creation entry only exist after every page is loaded.
            t.loadAll();
            assertTrue(t.row(t.find("Mission created")).contains("Alpha\n"));
            assertTrue(t.row(t.find("hello log")).contains("Other: added a user log"));
            // find returns -1 when no row matches, so this requires an invalid entry to produce no
            // row at all.
            assertEquals(-1, t.find("Invalid entry"));

            // Scrolled down, the scroll-to-top button shows; 4 s after the last scroll it fades
            // out and goes. One task at a time for up to 10 s, laid out as the host shows it when
            // it asks for a layout and its animation run to the clock as the host draws it.
            t.list().scrollListBy(t.list().getChildAt(1).getTop() + 1);
            View scrollTop = t.s.view.findViewById(R.id.floating_scroll_top);
            assertEquals(View.VISIBLE, scrollTop.getVisibility());
            // Forty passes with 250 ms sleeps cap the wait near 10 s, and the loop ends as soon as
            // the button leaves VISIBLE.
            for (int i = 0; i < 40 && scrollTop.getVisibility() == View.VISIBLE; i++) {
                // Runs exactly one queued main-looper task per pass, so the delayed hide can fire
                // once its time has come.
                shadowOf(Looper.getMainLooper()).runOneTask();
                if (t.s.view.isLayoutRequested()) {
                    // Pending layout requests are served at a fixed 1080 by 1920 with EXACTLY
                    // specs, the size this test treats as the screen.
                    t.s.view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                    t.s.view.layout(0, 0, 1080, 1920);
                }
                Animation fade = scrollTop.getAnimation();
                if (fade != null) {
                    assertTrue(fade instanceof AlphaAnimation);
                    // Any animation on the button must be an alpha fade; stepping it to the
                    // current animation clock lets it advance and finish as drawing would.
                    fade.getTransformation(AnimationUtils.currentAnimationTimeMillis(),
                            new Transformation());
                }
                Thread.sleep(250);
            }
            // Recorded before scrolling back up, because reaching the top also hides the button
            // and would mask whether the fade alone did it.
            int faded = scrollTop.getVisibility();
            // back at the top it goes too (and no fade starts again)
            t.list().scrollListBy(-t.list().getHeight());
            assertEquals(View.GONE, scrollTop.getVisibility());
            assertEquals(View.GONE, faded);

            // Search
            t.s.view.findViewById(R.id.timeline_search).performClick();
            ((EditText) t.s.view.findViewById(R.id.timeline_search_text)).setText("notes");
            // Settling after setText lets the filter run before rows are checked; photo.png does
            // not match "notes" and drops out.
            t.s.settle();
            assertTrue(t.find("notes.txt") > 0);
            assertEquals(-1, t.find("photo.png"));
            t.s.view.findViewById(R.id.timeline_search_exit).performClick();
            // Leaving search restores the unfiltered list, which brings photo.png back.
            t.s.settle();
            assertTrue(t.find("photo.png") > 0);

            // Tap to download: the row then shows the file's text
            t.adapter.getView(t.find("notes.txt"), null, t.list())
                    .findViewById(R.id.timeline_row_content_button).performClick();
            t.s.settle();
            // Confirms the download dialog; the row then reflects the downloaded text.
            press(t.s, DialogInterface.BUTTON_POSITIVE);
            assertTrue(t.row(t.find("notes.txt")).contains("hello timeline"));

            // A change made while the timeline is open shows on refresh
            addFile("Alpha", "later.txt", "text/plain", "later".getBytes());
            t.s.send(new Intent(TimelineReceiver.ACTION_REFRESH_TIMELINE));
            assertTrue(t.find("later.txt") > 0);

            // Entry menu: similar entries, those sharing the entry's hashtag first
            api("PUT", "missions/Alpha/log?creatorUid=" + OTHER, "[{\"content\":\"tagged log\","
                    + "\"keywords\":[\"tag\"]},{\"content\":\"another log\",\"keywords\":[\"tag\"]}]");
            t.s.settle();
            t.loadAll();
            // Picks the entry's "more" item, which swaps the adapter's provider for a
            // TimelineSimilarProvider.
            assertTrue(t.menu(t.find("tagged log"), R.id.timeline_entry_more));
            assertTrue(t.adapter.getProvider() instanceof TimelineSimilarProvider);
            assertTrue(t.s.settle().contains("Show more"));
            t.loadAll();
            int tagged = t.find("another log");
            // The other tagged log must appear and sit above the untagged "hello log", showing
            // that shared hashtags rank first.
            assertTrue(tagged >= 0 && tagged < t.find("hello log"));

            // Overflow menu: gallery view
            t.s.view.findViewById(R.id.timeline_more).performClick();
            // The click opens the overflow popup; its listener is invoked directly with the
            // gallery item, since a shadow popup shows no real menu.
            PopupMenu overflow = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(overflow).getOnMenuItemClickListener().onMenuItemClick(
                    overflow.getMenu().findItem(R.id.timeline_gallery));
            t.s.settle();
            assertEquals(View.VISIBLE,
                    t.s.view.findViewById(R.id.timeline_grid_entries).getVisibility());
            // View mode 1 goes together with the grid list and a non-empty grid header.
            assertEquals(1, t.adapter.getViewMode());
            ViewGroup header = t.s.view.findViewById(R.id.timeline_grid_header);
            assertTrue(header.getVisibility() == View.VISIBLE && header.getChildCount() > 0);
        }
    }

    @Test
    public void allMissionsSummaryAndMissionSort() throws Exception {
        try (TimelineFixture t = new TimelineFixture()) {
            // The mission extra "*" asks for the all-missions timeline, where only Alpha is joined
            // at start.
            t.s.send(new Intent(TimelineReceiver.ACTION_SHOW_TIMELINE).putExtra("mission", "*"));
            String shown = t.s.settle();
            assertTrue(shown, shown.contains("Joined 1 of 2 available missions"));
            // Join Bravo too, then change it last
            feed("Bravo").setSubscribed(true);
            t.s.settle();
            // Alpha has files to download, Bravo (listed after it) none: not all are ready
            assertEquals(Arrays.asList("Alpha", "Bravo"), sortBy(t, AlphabeticalSort.class));
            ViewGroup strip = t.s.view.findViewById(R.id.timeline_list_missions);
            ImageView all = t.rx.getMissionAdapter().getView(0, null, strip)
                    .findViewById(R.id.timeline_mission_status);
            // getCreatedFromResId identifies which drawable resource the status icon at strip
            // position 0 was built from.
            assertEquals(R.drawable.sync_incomplete_sub,
                    shadowOf(all.getDrawable()).getCreatedFromResId());
            // The new file makes Bravo the most recently changed mission, which UpdatedSort must
            // put first.
            addFile("Bravo", "b.txt", "text/plain", "b".getBytes());
            // Sending the show intent again refreshes the summary, now counting Bravo as joined.
            t.s.send(new Intent(TimelineReceiver.ACTION_SHOW_TIMELINE).putExtra("mission", "*"));
            assertTrue(t.s.settle().contains("Joined 2 of 2 available missions"));

            assertEquals(Arrays.asList("Alpha", "Bravo"), sortBy(t, AlphabeticalSort.class));
            assertEquals(Arrays.asList("Bravo", "Alpha"), sortBy(t, UpdatedSort.class));
        }
    }

    /** Picks the sorter in the mission sort spinner; the missions in the strip's order */
    private static List<String> sortBy(TimelineFixture t, Class<?> sorter)
            throws InterruptedException {
        SortSpinner spinner = t.s.view.findViewById(R.id.timeline_mission_sort);
        // Selects every item that is an instance of the sorter class, so the last match wins; with
        // no match the selection stays as it was.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (sorter.isInstance(spinner.getAdapter().getItem(i)))
                spinner.setSelection(i);
        t.s.settle();
        TimelineMissionAdapter missions = t.rx.getMissionAdapter();
        List<String> names = new ArrayList<>();
        // Rows whose getFeed is null are skipped, so only mission names are returned, in the
        // strip's order.
        for (int i = 0; i < missions.getCount(); i++)
            if (missions.getFeed(i) != null)
                names.add(missions.getFeed(i).getFeed().getName());
        return names;
    }
}
