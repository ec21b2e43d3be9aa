// Stand-in for the host map application (not part of the plug-in): the visibility conditions manager.
package com.galdetix.android.maps.visibility;

public final class d {

    private static final d INSTANCE = new d();

    public static d a() {
        return INSTANCE;
    }

    /** Re-applies the visibility conditions; the stand-in has none. */
    public void c() {
    }
}
