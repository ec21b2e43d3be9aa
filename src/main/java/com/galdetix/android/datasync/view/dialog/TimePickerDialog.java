package com.galdetix.android.datasync.view.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import talvator.datasync.DataSyncUtils;
import talvator.datasync.DialogBuilder;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.MapView;

import java.util.Calendar;

/**
 * Picks a date and time of day, in local time.
 */
public class TimePickerDialog {

    public interface Callback {

        /**
         * @param milliseconds The chosen time since the epoch
         */
        void onTimeSet(long milliseconds);
    }

    private final MapView mapView;
    private final long timestamp;
    private final Callback callback;

    /**
     * @param mapView Map view the dialog belongs to
     * @param timestamp Time shown at first, in milliseconds
     * @param callback Told the chosen time
     */
    public TimePickerDialog(MapView mapView, long timestamp, Callback callback) {
        this.mapView = mapView;
        this.timestamp = timestamp;
        this.callback = callback;
    }

    public void show() {
        View v = DataSyncUtils.inflateView(R.layout.datasync_datetime_picker);
        final DatePicker date = v.findViewById(R.id.date);
        final TimePicker time = v.findViewById(R.id.time);
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp > 0 ? timestamp : System.currentTimeMillis());
        date.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        time.setIs24HourView(true);
        time.setHour(cal.get(Calendar.HOUR_OF_DAY));
        time.setMinute(cal.get(Calendar.MINUTE));

        DialogBuilder b = new DialogBuilder(mapView.getContext());
        b.setTitle(R.string.user_log_date_time);
        b.setView(v);
        b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                cal.set(date.getYear(), date.getMonth(), date.getDayOfMonth(),
                        time.getHour(), time.getMinute(), 0);
                cal.set(Calendar.MILLISECOND, 0);
                callback.onTimeSet(cal.getTimeInMillis());
            }
        });
        b.setNegativeButton(R.string.cancel, null);
        b.show();
    }
}
