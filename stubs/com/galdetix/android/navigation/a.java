// Stand-in for the host map application (not part of the plug-in): the navigation buttons of the host's tools.
package com.galdetix.android.navigation;

import atak.core.od;

public class a {

    private static final a INSTANCE = new a();

    public static a a() {
        return INSTANCE;
    }

    /** @return the button of a tool; the stand-in has no navigation buttons */
    public od a(Object tool) {
        return null;
    }
}
