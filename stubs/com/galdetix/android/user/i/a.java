// Stand-in for the host map application (not part of the plug-in): builds a marker and places it on the map.
package com.galdetix.android.user.i;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ar;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.GeoPointMetaData;

import java.util.UUID;

public class a {

    private final GeoPoint point;
    private String uid = UUID.randomUUID().toString();
    private String callsign;
    private String type = "a-u-G";

    public a(GeoPoint point) {
        this.point = point;
    }

    /** Sets the uid. */
    public a b(String uid) {
        this.uid = uid;
        return this;
    }

    /** Sets the callsign. */
    public a e(String callsign) {
        this.callsign = callsign;
        return this;
    }

    /** Sets the CoT type. */
    public a a(String type) {
        this.type = type;
        return this;
    }

    /** Sets whether the details open after placing. */
    public a g(boolean showDetails) {
        return this;
    }

    /** Places the marker in the map's root group. */
    public ar a() {
        ar marker = new ar(uid, type);
        marker.setTitle(callsign);
        marker.a(GeoPointMetaData.wrap(point));
        MapView view = MapView.getMapView();
        if (view != null)
            view.getRootGroup().addItem(marker);
        return marker;
    }
}
