// Stand-in for the host map application (not part of the plug-in): a text style for map widgets.
package com.galdetix.android.maps;

import android.graphics.Typeface;

public class MapTextFormat {

    public MapTextFormat(Typeface typeface, int size) {
    }
}
