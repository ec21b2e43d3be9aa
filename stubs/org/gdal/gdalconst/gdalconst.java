// Stand-in for the GDAL raster library (native, not available here): access flags.
package org.gdal.gdalconst;

public final class gdalconst {

    public static final int GA_ReadOnly = 0;
    public static final int GA_Update = 1;

    private gdalconst() {
    }
}
