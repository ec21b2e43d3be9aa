package talvator.datasync;

import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.layers.RangeSeekBar;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Dialog for setting the visibility on mission content
 *
 */
public class VisibilityDialog {

    /**
     * A single thread, so visibility updates run one at a time in the order they were submitted.
     */
    static final ExecutorService visibilityExecutor = Executors
            .newFixedThreadPool(1, new LowPriorityThreadFactory(
                    "visibility-setter"));

    private static final long BASE_TIME_MS = 1577836800000L; // Midnight, January 1st, 2020
    private final Feed feed;

    public VisibilityDialog(final Feed feed) {
        this.feed = feed;
    }

    /**
     * Convert the slider position into a timestamp
     *
     * @param now      Current time millis
     * @param position Slider position, range [0-300]
     * @return Timestamp in milliseconds
     */
    private long sliderToTime(long now, int position) {
        // Invert the position so larger values reach further back
        int inverted = 300 - position;
        // Position 300 maps to now, 200 to 7 days back, 100 to 60 days back and 0 to BASE_TIME_MS.
        // For example, 250 gives round(3.5) = 4 days back.
        long days = Math.min(7, Math.round(inverted / 100f * 7));
        if (inverted > 100) {
            // Adds up to 53 days for positions below 200. For example, 150 gives 7 + round(26.5) =
            // 34 days.
            days += Math.min(53, Math.round((200 - position) / 100f * 53));
        }
        long time = now - DataSyncUtils.daysToMillis(days);
        if (inverted > 200) {
            // Below position 100 the rest of the span down to BASE_TIME_MS is interpolated;
            // position 0 gives exactly BASE_TIME_MS.
            time -= Math.round((100 - (double) position) / 100d
                    * (time - BASE_TIME_MS));
        }
        return time;
    }

    /**
     * Set output visibility filter for the currently selected activity timeframe
     *
     * @param min Min relative start time
     * @param max Max relative end time
     */
    private void applyVisibilityRange(final long min, final long max) {
        // Only entries of type c that have a map item are changed; other entries keep their
        // current visibility.
        for (ChangeData data : feed.getContents()) {
            if (!(data instanceof com.galdetix.android.missionapi.model.json.MapItemContent)) {
                continue;
            }
            com.galdetix.android.missionapi.model.json.MapItemContent imd = (com.galdetix.android.missionapi.model.json.MapItemContent) data;
            am item = imd.getMapItem();
            if (item == null)
                continue;

            long time = data.getTimestamp();
            // Both bounds are inclusive. Items outside the range are hidden, not removed.
            item.setVisible(time >= min && time <= max);
        }
    }

    /**
     * Show the dialog for setting the time period the user is interested in
     */
    public void showDialog() {
        View view = DataSyncUtils
                .inflateView(R.layout.visibility_dialog);
        TextView selectedMinDate = view
                .findViewById(R.id.min_date);
        String minDate = "2020";
        selectedMinDate.setText(minDate);

        final TextView selectedMin = view
                .findViewById(R.id.selected_min_date);
        final TextView selectedMax = view
                .findViewById(R.id.selected_max_date);

        // Set up range seekbar
        final RangeSeekBar<Integer> seekBar = new RangeSeekBar<>(0, 300,
                DataSyncUtils.getAppContext());
        seekBar.setNotifyWhileDragging(true);
        FrameLayout layout = view.findViewById(R.id.seekbar_holder);
        layout.addView(seekBar);

        // Sync threshold in seconds
        int threshold = DataSyncPreferences.getSyncThreshold();

        seekBar.setOnRangeSeekBarChangeListener(
                new RangeSeekBar.b<Integer>() {
                    public void a(RangeSeekBar<?> bar,
                            Integer minValue,
                            Integer maxValue) {

                        // Each slider event takes a fresh current time, so the stored range
                        // matches the text shown.
                        long now = new CoordinatedTime().getMilliseconds();
                        long minTime = sliderToTime(now, minValue);
                        long maxTime = sliderToTime(now, maxValue);

                        // Set current match values
                        seekBar.setTag(new Pair<>(minTime, maxTime));

                        // Update text
                        selectedMin.setText(
                                DataSyncUtils.formatTimestamp(minTime));
                        selectedMax.setText(
                                DataSyncUtils.formatTimestamp(maxTime));
                    }
                });

        // Convert threshold to a seekbar min default
        long now = new CoordinatedTime().getMilliseconds();
        // The threshold is in seconds, so 86400 s counts as one day. For example, 1296000 s is 15
        // days, which gives 300 - (100 + round(8 / 53 * 100)) = 185.
        int days = threshold / 86400;
        long thresholdMinusDays = now;
        int minVal = Math.min(100, Math.round(days / 7f * 100));
        if (days > 7) {
            days -= 7;
            minVal += Math.min(100, Math.round(days / 53f * 100));
        }
        if (days > 53) {
            days -= 53;
            thresholdMinusDays -= DataSyncUtils.daysToMillis(60);
            minVal += Math.min(100, Math.round(
                    DataSyncUtils.daysToMillis(days)
                            / (double) (thresholdMinusDays - BASE_TIME_MS)
                            * 100));
        }
        // No threshold (0 or less) leaves the slider at its oldest end
        if (threshold > 0)
            minVal = 300 - minVal;

        seekBar.setSelectedMinValue(minVal);
        seekBar.setTag(new Pair<>(sliderToTime(now, minVal),
                sliderToTime(now, 300)));
        selectedMin.setText(DataSyncUtils.formatTimestamp(sliderToTime(now,
                minVal)));
        selectedMax.setText(DataSyncUtils.formatTimestamp(sliderToTime(now,
                300)));

        DialogBuilder b = new DialogBuilder(DataSyncUtils.getAppContext());
        b.setTitle(R.string.visibility_since);
        b.setView(view);
        b.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        // Apply the visibility off the UI thread
                        visibilityExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The tag holds the default range until the slider moves. If it
                                // is missing, everything from 0 up to now is shown.
                                if (seekBar.getTag() != null) {
                                    Pair<Long, Long> pair = (Pair<Long, Long>) seekBar
                                            .getTag();
                                    applyVisibilityRange(
                                            pair.first, pair.second);
                                } else {
                                    applyVisibilityRange(0, CoordinatedTime
                                            .currentTimeMillis());
                                }
                            }
                        });
                    }
                });
        b.setNegativeButton(R.string.cancel, null);
        b.show();
    }
}
