// Stand-in for the host map application (not part of the plug-in): a button widget.
package com.galdetix.android.widgets;

import com.galdetix.coremap.maps.assets.Icon;

public class v extends s {

    public v() {
    }

    /** Sets the icon. */
    public void a(Icon icon) {
    }
}
