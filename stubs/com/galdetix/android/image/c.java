// Stand-in for the host map application (not part of the plug-in): an item of an image gallery.
package com.galdetix.android.image;

import atak.core.fz;

public abstract class c extends fz {

    /** Name shown for the item. */
    public abstract String g();

    @Override
    public String getTitle() {
        return g();
    }
}
