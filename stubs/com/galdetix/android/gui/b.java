// Stand-in for the host map application (not part of the plug-in): dialog sizing helper.
package com.galdetix.android.gui;

import android.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Window;

public class b {

    /** Sizes a shown dialog to these fractions of the screen's width and height. */
    public static void a(AlertDialog dialog, double width, double height) {
        Window w = dialog.getWindow();
        if (w == null)
            return;
        DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
        w.setLayout((int) (dm.widthPixels * width), (int) (dm.heightPixels * height));
    }
}
