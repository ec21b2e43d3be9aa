/*
 * Occupies the timeline's first position with a row that draws nothing.
 */
package talvator.datasync;

import android.view.View;
import android.view.ViewGroup;

import com.galdetix.android.datasync.timeline.TimelineReceiver;

/**
 * First row of the timeline, above the summary row; the controls themselves stay in the
 * drop-down's toolbar, so the row is empty
 */
public class TimelineToolbarItem extends TimelineItem {

    public TimelineToolbarItem(TimelineReceiver receiver) {
        super(receiver);
    }

    @Override
    public View createView(View convertView, ViewGroup parent) {
        // convertView is ignored; every call makes a new empty View in the parent's context.
        return new View(parent.getContext());
    }
}
