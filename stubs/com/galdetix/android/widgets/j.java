// Stand-in for the host map application (not part of the plug-in): an icon widget.
package com.galdetix.android.widgets;

import android.graphics.drawable.Drawable;

public class j extends s {

    public j() {
    }

    /** Sets the icon size. */
    public void b(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** Sets the icon. */
    public void a(Drawable icon) {
    }

    /** Sets the icon by resource id. */
    public void a(int iconResource) {
    }
}
