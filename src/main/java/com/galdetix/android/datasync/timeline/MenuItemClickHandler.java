/*
 * Handles a choice from a timeline entry's popup menu: the save item exports a snapshot through
 * TimelineAdapter, and any other item is passed to the entry itself.
 */
package com.galdetix.android.datasync.timeline;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.galdetix.android.datasync.plugin.R;

class MenuItemClickHandler implements PopupMenu.OnMenuItemClickListener {
    /**
     * Supplies the entry, row view and holder that were captured when the menu was opened.
     */
    final TimelineRowClickListener listener;

    MenuItemClickHandler(TimelineRowClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        if(item.getItemId() == R.id.timeline_entry_save) {
            TimelineAdapter.saveSnapshot(listener.view, listener.holder, listener.entry);
            return true;  // handled fine
        }
        return listener.entry.onMenuItemClick(item);
    }
}
