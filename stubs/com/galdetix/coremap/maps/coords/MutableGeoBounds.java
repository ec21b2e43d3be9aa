// Stand-in for the host map application (not part of the plug-in): a latitude/longitude box that the host may reuse.
package com.galdetix.coremap.maps.coords;

public class MutableGeoBounds extends GeoBounds {

    public MutableGeoBounds(double lat0, double lon0, double lat1, double lon1) {
        super(lat0, lon0, lat1, lon1);
    }
}
