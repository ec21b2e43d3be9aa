// Stand-in for the host map application (not part of the plug-in): field-of-view filter of hierarchy items.
package atak.core;

import com.galdetix.android.hierarchy.c;
import com.galdetix.android.hierarchy.d;
import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.Vector2D;

public class ft extends c {

    /** Something that can be shown within the field of view */
    public interface a {
    }

    /** The map view whose field of view is used */
    public static class b {

        final MapView mapView;

        public b(MapView mapView) {
            this.mapView = mapView;
        }
    }

    private final b view;

    public ft(b view) {
        super(null);
        this.view = view;
    }

    /** @return the point as a planar vector (x = longitude, y = latitude) */
    public static Vector2D b(GeoPoint p) {
        return new Vector2D(p.getLongitude(), p.getLatitude());
    }

    /** Bring the item into view; false when this cannot be done here (no map renderer) */
    public boolean a(a item) {
        return false;
    }

    /** Without a map renderer the whole map counts as in view */
    @Override
    public boolean accept(d item) {
        return true;
    }
}
