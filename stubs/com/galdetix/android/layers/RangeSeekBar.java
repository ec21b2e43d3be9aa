// Stand-in for the host map application (not part of the plug-in): a bar selecting a range between two values.
package com.galdetix.android.layers;

import android.content.Context;
import android.view.View;

public class RangeSeekBar<T extends Number> extends View {

    /** Told when the selected range changes. */
    public interface b<T> {
        void a(RangeSeekBar<?> bar, T min, T max);
    }

    private T selectedMin, selectedMax;
    private b<T> listener;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.selectedMin = absoluteMin;
        this.selectedMax = absoluteMax;
    }

    public void setNotifyWhileDragging(boolean notify) {
    }

    public void setOnRangeSeekBarChangeListener(b<T> listener) {
        this.listener = listener;
    }

    public void setSelectedMinValue(T value) {
        selectedMin = value;
        if (listener != null)
            listener.a(this, selectedMin, selectedMax);
    }
}
