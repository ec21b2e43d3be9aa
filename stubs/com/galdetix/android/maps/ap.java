// Stand-in for the host map application (not part of the plug-in): moves the map to an item.
package com.galdetix.android.maps;

import android.content.Intent;

import com.galdetix.android.ipc.AtakBroadcast;

public final class ap {

    private ap() {
    }

    /** Focuses the map on the item and, when asked, selects it. */
    public static void a(am item, boolean select) {
        AtakBroadcast.a().a(new Intent("com.galdetix.android.maps.FOCUS")
                .putExtra("uid", item.getUID()));
        if (select)
            AtakBroadcast.a().a(new Intent("com.galdetix.android.maps.SHOW_MENU")
                    .putExtra("uid", item.getUID()));
    }
}
