// Stand-in for the host map application (not part of the plug-in): a WGS84 point (degrees, metres HAE).
package com.galdetix.coremap.maps.coords;

public class GeoPoint {

    public static final double UNKNOWN = Double.NaN;
    public static final GeoPoint ZERO_POINT = new GeoPoint(0d, 0d);

    private double latitude;
    private double longitude;
    private double altitude;
    private final boolean mutable;

    public GeoPoint(double latitude, double longitude) {
        this(latitude, longitude, UNKNOWN);
    }

    public GeoPoint(double latitude, double longitude, double altitude) {
        this(latitude, longitude, altitude, false);
    }

    private GeoPoint(double latitude, double longitude, double altitude, boolean mutable) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.mutable = mutable;
    }

    /** A point whose position may be set later (by {@link #set}). */
    public static GeoPoint createMutable() {
        return new GeoPoint(0d, 0d, UNKNOWN, true);
    }

    public void set(double latitude, double longitude) {
        if (!mutable)
            throw new IllegalStateException("immutable point");
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public boolean isValid() {
        return Math.abs(latitude) <= 90d && Math.abs(longitude) <= 180d;
    }

    public static boolean isAltitudeValid(double altitude) {
        return !Double.isNaN(altitude);
    }

    /** Parses "lat,lon" or "lat,lon,alt"; null when the text is not a point. */
    public static GeoPoint parseGeoPoint(String s) {
        if (s == null)
            return null;
        String[] p = s.split(",");
        if (p.length < 2 || p.length > 3)
            return null;
        try {
            GeoPoint gp = new GeoPoint(Double.parseDouble(p[0].trim()),
                    Double.parseDouble(p[1].trim()),
                    p.length == 3 ? Double.parseDouble(p[2].trim()) : UNKNOWN);
            return gp.isValid() ? gp : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GeoPoint))
            return false;
        GeoPoint g = (GeoPoint) o;
        return Double.compare(latitude, g.latitude) == 0
                && Double.compare(longitude, g.longitude) == 0
                && Double.compare(altitude, g.altitude) == 0;
    }

    @Override
    public int hashCode() {
        int h = Double.hashCode(latitude);
        h = 31 * h + Double.hashCode(longitude);
        return 31 * h + Double.hashCode(altitude);
    }

    @Override
    public String toString() {
        return latitude + "," + longitude + (isAltitudeValid(altitude) ? "," + altitude : "");
    }
}
