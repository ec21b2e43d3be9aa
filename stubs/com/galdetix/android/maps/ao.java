// Stand-in for the host map application (not part of the plug-in): the map overlay manager.
package com.galdetix.android.maps;

import com.galdetix.android.overlay.c;

import java.util.ArrayList;
import java.util.List;

public class ao {

    private final List<c> overlays = new ArrayList<>();

    /** Adds an overlay. */
    public synchronized void g(c overlay) {
        if (!overlays.contains(overlay))
            overlays.add(overlay);
    }

    /** Removes an overlay. */
    public synchronized void h(c overlay) {
        overlays.remove(overlay);
    }

    public synchronized List<c> getOverlays() {
        return new ArrayList<>(overlays);
    }

    /** Finds an overlay by its identifier. */
    public synchronized c a(String identifier) {
        for (c o : overlays)
            if (identifier.equals(o.getIdentifier()))
                return o;
        return null;
    }
}
