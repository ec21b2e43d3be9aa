// Stand-in for the host map application (not part of the plug-in): a point with its source metadata.
package com.galdetix.coremap.maps.coords;

public class GeoPointMetaData {

    private final GeoPoint point;

    private GeoPointMetaData(GeoPoint point) {
        this.point = point;
    }

    public static GeoPointMetaData wrap(GeoPoint point) {
        return point == null ? null : new GeoPointMetaData(point);
    }

    public GeoPoint get() {
        return point;
    }
}
