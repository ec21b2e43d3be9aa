// Stand-in for the host map application (not part of the plug-in): the map item details view.
package com.galdetix.android.cotdetails;

import android.content.Context;

public final class CoTInfoView {

    private CoTInfoView() {
    }

    /** @return the readable name of a CoT type; the stand-in has no type names, so the type */
    public static String a(Context context, String cotType) {
        return cotType;
    }
}
