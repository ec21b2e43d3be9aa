// Stand-in for the host map application (not part of the plug-in): settings of a map capture.
package atak.core;

import com.galdetix.coremap.maps.coords.GeoPoint;

import java.io.File;

public class rt {

    /** Corners of the area to capture */
    public GeoPoint[] a;
    /** Draw map items */
    public boolean b;
    /** Zoom level of the tiles */
    public int c;
    /** Resolution scale */
    public double d = 1.0;
    /** Capture resolution level */
    public int e;
    /** Fit the capture to the corners */
    public boolean f;
    /** Aspect ratio (width / height) of the output */
    public double g = 1.0;
    /** Folder the capture is written to */
    public File i;
}
