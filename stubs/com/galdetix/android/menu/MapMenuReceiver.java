// Stand-in for the host map application (not part of the plug-in): the map item radial menu.
package com.galdetix.android.menu;

public class MapMenuReceiver {

    private static final MapMenuReceiver INSTANCE = new MapMenuReceiver();

    public static MapMenuReceiver a() {
        return INSTANCE;
    }

    /** Hides the menu; the stand-in never shows one. */
    public void b() {
    }
}
