// Stand-in for the host map application (not part of the plug-in): the map layers component.
package com.galdetix.android.layers;

import com.galdetix.map.layer.raster.r;

public final class LayersMapComponent {

    private static final r LAYERS = new r();

    private LayersMapComponent() {
    }

    /** @return the raster layers */
    public static r a() {
        return LAYERS;
    }
}
