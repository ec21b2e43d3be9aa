// Stand-in for the host map application (not part of the plug-in): PendingIntent flag helper.
package com.galdetix.android.util;

import android.app.PendingIntent;

public class aj {

    /** Adds FLAG_IMMUTABLE, which recent Android versions require. */
    public static int a(int flags) {
        return flags | PendingIntent.FLAG_IMMUTABLE;
    }
}
