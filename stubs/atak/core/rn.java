// Stand-in for the host map application (not part of the plug-in): source of map imagery for a capture
// (no renderer here: it works out zoom levels and projections only).
package atak.core;

import com.galdetix.coremap.maps.coords.GeoBounds;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.map.layer.raster.l;
import com.galdetix.math.PointD;

public class rn {

    private static final int TILE_SIZE = 256;
    private static final int MAX_LEVEL = 19;

    /** Projection between geodetic points and a spatial reference (4326 or 3857) */
    public static class b {

        private static final double R = 6378137.0;
        private final int srid;

        public b(int srid) {
            this.srid = srid;
        }

        /** Project a point into x/y */
        public void a(GeoPoint src, PointD dst) {
            if (srid == 3857 || srid == 900913) {
                dst.x = Math.toRadians(src.getLongitude()) * R;
                dst.y = Math.log(Math.tan(Math.PI / 4
                        + Math.toRadians(src.getLatitude()) / 2)) * R;
            } else {
                dst.x = src.getLongitude();
                dst.y = src.getLatitude();
            }
        }

        /** Unproject x/y into a (mutable) point */
        public void a(PointD src, GeoPoint dst) {
            if (srid == 3857 || srid == 900913) {
                dst.set(Math.toDegrees(2 * Math.atan(Math.exp(src.y / R)) - Math.PI / 2),
                        Math.toDegrees(src.x / R));
            } else {
                dst.set(src.y, src.x);
            }
        }
    }

    private rn() {
    }

    /** @return a capture source for the area, or null for no area */
    public static rn a(GeoBounds bounds) {
        return bounds != null ? new rn() : null;
    }

    /** @return a capture source for the tileset layer, or null for no layer */
    public static rn a(l layer) {
        return layer != null ? new rn() : null;
    }

    /**
     * @param corners area to capture
     * @param size edge length of the output in pixels
     * @param minLevel lowest level returned
     * @return zoom level at which the area fits the output
     */
    public int a(GeoPoint[] corners, int size, int minLevel) {
        double west = 180, east = -180;
        for (GeoPoint p : corners) {
            west = Math.min(west, p.getLongitude());
            east = Math.max(east, p.getLongitude());
        }
        double span = Math.max(east - west, 1e-9);
        int level = (int) Math.floor(Math.log(size * 360.0 / (TILE_SIZE * span)) / Math.log(2));
        return Math.max(minLevel, Math.min(level, MAX_LEVEL));
    }

    /** @return highest zoom level of the imagery */
    public int f() {
        return MAX_LEVEL;
    }

    /** @return tile width in pixels */
    public int c() {
        return TILE_SIZE;
    }

    /** @return tile height in pixels */
    public int d() {
        return TILE_SIZE;
    }

    public void dispose() {
    }
}
