// Stand-in for the host map application (not part of the plug-in): app icon helper.
package com.galdetix.android.util;

public class a {

    /** Icon for the host's dialogs. */
    public static int b() {
        return android.R.drawable.ic_dialog_info;
    }
}
