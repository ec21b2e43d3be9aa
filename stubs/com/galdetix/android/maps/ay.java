// Stand-in for the host map application (not part of the plug-in): a map item placed at one point.
package com.galdetix.android.maps;

import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.GeoPointMetaData;

public class ay extends am {

    private GeoPointMetaData point;

    public ay(String uid, String type) {
        super(uid, type);
    }

    public void a(GeoPointMetaData point) {
        this.point = point;
    }

    public GeoPointMetaData getGeoPointMetaData() {
        return point;
    }

    public GeoPoint getPoint() {
        return point != null ? point.get() : null;
    }
}
