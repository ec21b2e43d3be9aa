// Stand-in for the host map application (not part of the plug-in): an event about a map item.
package com.galdetix.android.maps;

import android.os.Bundle;

public class MapEvent {

    public static final String ITEM_ADDED = "item_added";
    public static final String ITEM_REMOVED = "item_removed";
    public static final String ITEM_PERSIST = "item_persist";

    private final String type;
    private final MapItem item;
    private final Bundle extras;

    public MapEvent(String type, MapItem item, Bundle extras) {
        this.type = type;
        this.item = item;
        this.extras = extras;
    }

    public String getType() {
        return type;
    }

    public MapItem getItem() {
        return item;
    }

    public Bundle getExtras() {
        return extras;
    }
}
