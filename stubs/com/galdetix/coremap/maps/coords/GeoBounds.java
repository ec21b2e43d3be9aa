// Stand-in for the host map application (not part of the plug-in): a latitude/longitude box.
package com.galdetix.coremap.maps.coords;

public class GeoBounds {

    private final double north, west, south, east;
    private boolean wrap180;

    /** Corners in any order: (lat, lon, lat, lon). */
    public GeoBounds(double lat0, double lon0, double lat1, double lon1) {
        north = Math.max(lat0, lat1);
        south = Math.min(lat0, lat1);
        west = Math.min(lon0, lon1);
        east = Math.max(lon0, lon1);
    }

    public static GeoBounds createFromPoints(GeoPoint[] points) {
        return createFromPoints(points, false);
    }

    /** The smallest box holding the points; null for no points. */
    public static GeoBounds createFromPoints(GeoPoint[] points, boolean wrap180) {
        if (points == null || points.length == 0)
            return null;
        double n = -90, s = 90, w = 180, e = -180;
        for (GeoPoint p : points) {
            n = Math.max(n, p.getLatitude());
            s = Math.min(s, p.getLatitude());
            w = Math.min(w, p.getLongitude());
            e = Math.max(e, p.getLongitude());
        }
        GeoBounds b = new GeoBounds(n, w, s, e);
        b.setWrap180(wrap180);
        return b;
    }

    public double getNorth() {
        return north;
    }

    public double getSouth() {
        return south;
    }

    public double getWest() {
        return west;
    }

    public double getEast() {
        return east;
    }

    /** These boxes carry no altitude range. */
    public double getMinAltitude() {
        return GeoPoint.UNKNOWN;
    }

    public double getMaxAltitude() {
        return GeoPoint.UNKNOWN;
    }

    public void setWrap180(boolean wrap180) {
        this.wrap180 = wrap180;
    }

    /** With wrapping on, a box wider than 180 degrees runs the short way, across the antimeridian. */
    public boolean crossesIDL() {
        return wrap180 && east - west > 180d;
    }

    public GeoPoint getCenter(GeoPoint unused) {
        double lon = (west + east) / 2d;
        if (crossesIDL())
            lon = lon > 0 ? lon - 180d : lon + 180d;
        return new GeoPoint((north + south) / 2d, lon);
    }

    public boolean contains(GeoPoint p) {
        double lat = p.getLatitude(), lon = p.getLongitude();
        if (lat < south || lat > north)
            return false;
        return crossesIDL() ? lon <= west || lon >= east : lon >= west && lon <= east;
    }

    public boolean intersects(GeoBounds o) {
        if (o.south > north || o.north < south)
            return false;
        if (crossesIDL() || o.crossesIDL())
            return true;
        return o.west <= east && o.east >= west;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GeoBounds))
            return false;
        GeoBounds b = (GeoBounds) o;
        return north == b.north && south == b.south && west == b.west && east == b.east
                && wrap180 == b.wrap180;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(north, south, west, east, wrap180);
    }
}
