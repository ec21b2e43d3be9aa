// Stand-in for the host map application (not part of the plug-in): a shape made of points.
package com.galdetix.android.maps;

import com.galdetix.coremap.maps.coords.GeoBounds;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.GeoPointMetaData;
import com.galdetix.coremap.maps.coords.MutableGeoBounds;

public class be extends am {

    private GeoPoint[] points = new GeoPoint[0];

    public be(String uid, String type) {
        super(uid, type);
    }

    public void setPoints(GeoPoint[] points) {
        this.points = points.clone();
    }

    public GeoPoint[] getPoints() {
        return points.clone();
    }

    public GeoBounds getBounds(MutableGeoBounds bounds) {
        return points.length == 0 ? null : GeoBounds.createFromPoints(points);
    }

    public GeoPointMetaData getCenter() {
        GeoBounds b = getBounds(null);
        return b == null ? null : GeoPointMetaData.wrap(b.getCenter(null));
    }

    /**
     * Fixed at 1 in this stub; the host's shapes return their settable stroke weight.
     */
    public double getStrokeWeight() {
        return 1d;
    }
}
