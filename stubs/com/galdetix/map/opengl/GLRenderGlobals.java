// Stand-in for the host map application (not part of the plug-in): renderer globals.
package com.galdetix.map.opengl;

import android.content.res.Resources;

public final class GLRenderGlobals {

    private GLRenderGlobals() {
    }

    /** Display density (pixels per dp). */
    public static float j() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
