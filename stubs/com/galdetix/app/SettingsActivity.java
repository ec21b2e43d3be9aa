// Stand-in for the host map application (not part of the plug-in): the host's settings screen (not shown here; the request is logged).
package com.galdetix.app;

import com.galdetix.coremap.log.Log;

public final class SettingsActivity {

    private SettingsActivity() {
    }

    /** Opens the settings at a preference page. */
    public static void start(Class<?> page) {
        Log.i("SettingsActivity", "open settings: " + page.getSimpleName());
    }

    public static void a(Class<?> page) {
        start(page);
    }
}
