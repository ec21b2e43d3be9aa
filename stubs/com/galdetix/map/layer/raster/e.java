// Stand-in for the host map application (not part of the plug-in): a raster layer's description.
package com.galdetix.map.layer.raster;

public interface e {

    /** Path of the layer's file. */
    String f();
}
