/*
 * Opens an entry's popup menu when its expand button is tapped. It keeps the adapter, entry, row
 * view and holder captured at bind time, so MenuItemClickHandler can snapshot that same row.
 */
package com.galdetix.android.datasync.timeline;

import android.view.View;
import android.widget.PopupMenu;

import com.galdetix.android.datasync.plugin.R;

import talvator.datasync.DataSyncUtils;
import talvator.datasync.TimelineEntry;
import talvator.datasync.TimelineEntryViewHolder;

class TimelineRowClickListener implements View.OnClickListener {
    final TimelineAdapter adapter;
    final TimelineEntry entry;
    final View view;
    final TimelineEntryViewHolder holder;

    TimelineRowClickListener(TimelineAdapter adapter, TimelineEntry entry, View view, TimelineEntryViewHolder holder) {
        this.adapter = adapter;
        this.entry = entry;
        this.view = view;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        final PopupMenu menu = entry.createPopupMenu(v);
        // An entry that builds no menu produces a toast instead of a popup.
        if (menu == null) {
            DataSyncUtils.showToastResource(R.string.no_action_menu);
        } else {
            menu.setOnMenuItemClickListener(new MenuItemClickHandler(this));
            menu.show();
        }
    }
}
