// Stand-in for the host map application (not part of the plug-in): great-circle calculations on a spherical earth.
package com.galdetix.coremap.maps.coords;

public final class GeoCalculations {

    private static final double EARTH_RADIUS = 6371008.8d;

    private GeoCalculations() {
    }

    /** Distance in metres. */
    public static double distanceTo(GeoPoint a, GeoPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2d * EARTH_RADIUS * Math.asin(Math.min(1d, Math.sqrt(h)));
    }

    /** The point {@code distance} metres from {@code start} along the azimuth (degrees true). */
    public static GeoPoint pointAtDistance(GeoPoint start, double azimuth, double distance) {
        double d = distance / EARTH_RADIUS;
        double az = Math.toRadians(azimuth);
        double lat1 = Math.toRadians(start.getLatitude());
        double lon1 = Math.toRadians(start.getLongitude());
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d)
                + Math.cos(lat1) * Math.sin(d) * Math.cos(az));
        double lon2 = lon1 + Math.atan2(Math.sin(az) * Math.sin(d) * Math.cos(lat1),
                Math.cos(d) - Math.sin(lat1) * Math.sin(lat2));
        double lon = (Math.toDegrees(lon2) + 540d) % 360d - 180d;
        return new GeoPoint(Math.toDegrees(lat2), lon);
    }
}
