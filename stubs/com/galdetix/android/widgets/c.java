// Stand-in for the host map application (not part of the plug-in): a widget tied to a map item.
package com.galdetix.android.widgets;

import com.galdetix.android.maps.ay;

public interface c {

    ay getAnchorItem();
}
