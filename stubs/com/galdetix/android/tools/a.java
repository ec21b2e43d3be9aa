// Stand-in for the host map application (not part of the plug-in): draws count badges on icons (drawing is left to the renderer).
package com.galdetix.android.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class a {

    private static a instance;

    public static synchronized a a(Context context) {
        if (instance == null)
            instance = new a();
        return instance;
    }

    /** Puts the icon, presence and unread count into the badge. */
    public void a(LayerDrawable badge, Drawable icon, int presence, Integer unread) {
    }

    /** Puts the count into the badge. */
    public void a(LayerDrawable badge, int count) {
    }
}
