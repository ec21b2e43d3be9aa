// Stand-in for the host map application (not part of the plug-in): a tiled raster layer's description.
package com.galdetix.map.layer.raster;

import com.galdetix.map.layer.feature.geometry.Envelope;

public interface l extends e {

    /** Provider type, e.g. "mobac". */
    String b();

    /** Spatial reference id, -1 if none. */
    int g();

    /** Bounds in the layer's reference system. */
    Envelope j();
}
