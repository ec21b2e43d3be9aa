// Stand-in for the host map application (not part of the plug-in): the host's resource ids the plug-in uses; the host's resources are not here, so they name framework resources of that kind, or the app's own where none fits.
package com.galdetix.app;

import com.galdetix.android.datasync.plugin.R;

public final class m {

    private m() {
    }

    public static final class e {
        public static final int isTablet = R.bool.isTablet;
    }

    public static final class g {
        public static final int draper_font = R.dimen.fontSize;
    }

    public static final class h {
        public static final int alpha_sort = android.R.drawable.ic_menu_sort_alphabetically;
        public static final int attachment = android.R.drawable.ic_menu_gallery;
        public static final int attachment_badge = android.R.drawable.ic_menu_gallery;
        public static final int details = android.R.drawable.ic_menu_info_details;
        public static final int ic_menu_chat = android.R.drawable.sym_action_chat;
        public static final int ic_menu_delete = android.R.drawable.ic_menu_delete;
        public static final int ic_menu_drawing = android.R.drawable.ic_menu_edit;
        public static final int ic_overlay_gridlines = android.R.drawable.ic_menu_mapmode;
        public static final int ic_route = android.R.drawable.ic_menu_directions;
        public static final int ic_server_error = android.R.drawable.presence_offline;
        public static final int ic_server_success = android.R.drawable.presence_online;
        public static final int status_sort = android.R.drawable.ic_menu_sort_by_size;
        public static final int time_sort = android.R.drawable.ic_menu_recent_history;
        public static final int unread_sort = android.R.drawable.ic_menu_view;
        public static final int xmpp_icon = android.R.drawable.stat_notify_chat;
    }

    public static final class o {
        public static final int confirm_delete = android.R.string.dialog_alert_title;
        public static final int mission = R.string.mission;
    }
}
