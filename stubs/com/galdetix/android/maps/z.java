// Stand-in for the host map application (not part of the plug-in): something with a location on the map.
package com.galdetix.android.maps;

import com.galdetix.coremap.maps.coords.GeoBounds;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.MutableGeoBounds;

public interface z {

    GeoPoint getPoint(GeoPoint point);

    GeoBounds getBounds(MutableGeoBounds bounds);
}
