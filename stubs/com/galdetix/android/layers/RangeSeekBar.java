// Stand-in for the host map application (not part of the plug-in): a bar selecting a range between two values.
package com.galdetix.android.layers;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar<T extends Number> extends View {

    /** Told when the user moves a thumb. */
    public interface b<T> {
        void a(RangeSeekBar<?> bar, T min, T max);
    }

    private final T absoluteMin, absoluteMax;
    private T selectedMin, selectedMax;
    private b<T> listener;
    private boolean notifyWhileDragging, draggingMax;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMin = this.selectedMin = absoluteMin;
        this.absoluteMax = this.selectedMax = absoluteMax;
    }

    public void setNotifyWhileDragging(boolean notify) {
        notifyWhileDragging = notify;
    }

    public void setOnRangeSeekBarChangeListener(b<T> listener) {
        this.listener = listener;
    }

    /** Sets the lower thumb; only the user's moves are told to the listener. */
    public void setSelectedMinValue(T value) {
        selectedMin = value;
    }

    /** A touch moves the nearer thumb to the value under it (left edge: minimum, right: maximum). */
    @Override
    @SuppressWarnings("unchecked")
    public boolean onTouchEvent(MotionEvent e) {
        if (getWidth() <= 0)
            return false;
        double lo = absoluteMin.doubleValue(), hi = absoluteMax.doubleValue();
        double v = lo + Math.max(0, Math.min(1, e.getX() / getWidth())) * (hi - lo);
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN)
            draggingMax = Math.abs(v - selectedMax.doubleValue())
                    < Math.abs(v - selectedMin.doubleValue());
        Number n = absoluteMin instanceof Integer ? (Number) (int) Math.round(v)
                : absoluteMin instanceof Long ? (Number) Math.round(v) : (Number) v;
        if (draggingMax)
            selectedMax = (T) (n.doubleValue() < selectedMin.doubleValue() ? selectedMin : n);
        else
            selectedMin = (T) (n.doubleValue() > selectedMax.doubleValue() ? selectedMax : n);
        if (listener != null && (notifyWhileDragging
                || e.getActionMasked() == MotionEvent.ACTION_UP))
            listener.a(this, selectedMin, selectedMax);
        return true;
    }
}
