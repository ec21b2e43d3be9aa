// Stand-in for the host map application (not part of the plug-in): the host's raster layers (no map renderer here, so none are loaded).
package com.galdetix.map.layer.raster;

import java.util.Collections;

public class r {

    public com.galdetix.map.layer.raster.aa.a a() {
        return new com.galdetix.map.layer.raster.aa.a(Collections.<e>emptyList());
    }
}
