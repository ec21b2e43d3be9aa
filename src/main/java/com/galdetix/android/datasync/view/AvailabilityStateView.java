/*
 * Shows an entry's availability as a coloured label: an OK state hides the view, and any other
 * state takes its text colour, background colour and text from the resources its EntryStatus value
 * carries, then makes the view visible again.
 */
package com.galdetix.android.datasync.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import talvator.datasync.EntryStatus;

public class AvailabilityStateView extends TextView {

    public AvailabilityStateView(Context context) {
        super(context);
    }

    public AvailabilityStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvailabilityStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setState(EntryStatus state) {
        if (state == EntryStatus.OK) {
            // GONE also gives up the space the label took in the layout.
            setVisibility(GONE);
        } else {
            Resources res = getContext().getResources();
            setTextColor(res.getColor(state.textColorRes));
            setBackgroundColor(res.getColor(state.backgroundRes));
            setText(state.iconRes);
            setVisibility(VISIBLE);
        }
    }

}
