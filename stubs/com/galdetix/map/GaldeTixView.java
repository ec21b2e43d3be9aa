// Stand-in for the host map application (not part of the plug-in): the map renderer's view (text formats only).
package com.galdetix.map;

import android.graphics.Typeface;

import com.galdetix.android.maps.MapTextFormat;

public final class GaldeTixView {

    private GaldeTixView() {
    }

    public static MapTextFormat getTextFormat(Typeface typeface, int size) {
        return new MapTextFormat(typeface, size);
    }
}
