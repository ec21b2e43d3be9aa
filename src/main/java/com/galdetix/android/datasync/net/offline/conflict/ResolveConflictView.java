/*
 * Shows one change as a row for conflict resolution: it inflates resolve_conflict_change and fills
 * its icon, title and timestamp from a FeedChange. A radio button holds the row's selection, and
 * callers read or set it and attach a listener to it.
 */
package com.galdetix.android.datasync.net.offline.conflict;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import talvator.datasync.DataSyncUtils;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.FeedChange;
import talvator.datasync.ChangeData;

public class ResolveConflictView extends LinearLayout {

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView timestampView;
    private final RadioButton selectedRadio;

    public ResolveConflictView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.resolve_conflict_change, this);
        iconView = root.findViewById(R.id.icon);
        titleView = root.findViewById(R.id.title);
        timestampView = root.findViewById(R.id.timestamp);
        selectedRadio = root.findViewById(R.id.selected);
        // Tagging the button with this view lets a shared listener get back to the row from the
        // CompoundButton it receives.
        selectedRadio.setTag(this);
    }

    public boolean isChecked() {
        return selectedRadio.isChecked();
    }

    public void setChecked(boolean checked) {
        this.selectedRadio.setChecked(checked);
    }

    public void setOnCheckedChangedListener(
            CompoundButton.OnCheckedChangeListener listener) {
        this.selectedRadio.setOnCheckedChangeListener(listener);
    }

    public void setParams(FeedChange data) {

        // A null change leaves the row's views as they were.
        if (data == null) {
            return;
        }

        this.titleView.setText(data.getTitle());
        this.iconView.setImageDrawable(data.getIconDrawable());
        // data must also be a ChangeData, since its icon color and timestamp come from that cast.
        // MULTIPLY tints the icon with that color.
        this.iconView.setColorFilter(((ChangeData) data).getIconColor(),
                PorterDuff.Mode.MULTIPLY);

        this.timestampView.setText(
                DataSyncUtils.formatTimestamp(((ChangeData) data).getTimestamp()));
    }
}
