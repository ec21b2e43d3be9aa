// Stand-in for the host map application (not part of the plug-in): prints a point in a coordinate format (MGRS via WGS84 UTM).
package com.galdetix.coremap.conversions;

import com.galdetix.coremap.maps.coords.GeoPoint;

import java.util.Locale;

public final class CoordinateFormatUtilities {

    private static final double A = 6378137d, F = 1 / 298.257223563d, K0 = 0.9996d;

    private CoordinateFormatUtilities() {
    }

    public static String formatToString(GeoPoint p, CoordinateFormat format) {
        double lat = p.getLatitude(), lon = p.getLongitude();
        switch (format == null ? CoordinateFormat.DD : format) {
            case MGRS:
                if (lat >= -80d && lat < 84d)
                    return mgrs(lat, lon);
                // polar (UPS) areas: degrees instead
            case DD:
                return String.format(Locale.US, "%.5f, %.5f", lat, lon);
            default:
                return angle(lat, "N", "S", 2, format) + "  " + angle(lon, "E", "W", 3, format);
        }
    }

    private static String angle(double v, String pos, String neg, int width, CoordinateFormat f) {
        double a = Math.abs(v);
        int deg = (int) a;
        double min = (a - deg) * 60d;
        String d = String.format(Locale.US, "%s %0" + width + "d\u00B0 ", v < 0 ? neg : pos, deg);
        if (f == CoordinateFormat.DM)
            return d + String.format(Locale.US, "%06.3f'", min);
        int m = (int) min;
        return d + String.format(Locale.US, "%02d' %04.1f\"", m, (min - m) * 60d);
    }

    private static String mgrs(double lat, double lon) {
        int zone = (int) Math.floor((lon + 180d) / 6d) + 1;
        if (zone > 60)
            zone = 60;
        if (lat >= 56d && lat < 64d && lon >= 3d && lon < 12d)
            zone = 32;
        if (lat >= 72d && lon >= 0d && lon < 42d)
            zone = lon < 9d ? 31 : lon < 21d ? 33 : lon < 33d ? 35 : 37;
        double e2 = F * (2 - F), ep2 = e2 / (1 - e2);
        double phi = Math.toRadians(lat);
        double sin = Math.sin(phi), cos = Math.cos(phi), tan = Math.tan(phi);
        double n = A / Math.sqrt(1 - e2 * sin * sin);
        double t = tan * tan, c = ep2 * cos * cos;
        double a = cos * Math.toRadians(lon - ((zone - 1) * 6 - 180 + 3));
        double m = A * ((1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256) * phi
                - (3 * e2 / 8 + 3 * e2 * e2 / 32 + 45 * e2 * e2 * e2 / 1024) * Math.sin(2 * phi)
                + (15 * e2 * e2 / 256 + 45 * e2 * e2 * e2 / 1024) * Math.sin(4 * phi)
                - (35 * e2 * e2 * e2 / 3072) * Math.sin(6 * phi));
        double easting = K0 * n * (a + (1 - t + c) * a * a * a / 6
                + (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(a, 5) / 120) + 500000d;
        double northing = K0 * (m + n * tan * (a * a / 2
                + (5 - t + 9 * c + 4 * c * c) * Math.pow(a, 4) / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(a, 6) / 720));
        if (lat < 0)
            northing += 10000000d;
        char band = "CDEFGHJKLMNPQRSTUVWX".charAt(Math.min(19, (int) Math.floor((lat + 80d) / 8d)));
        String cols = new String[] {"STUVWXYZ", "ABCDEFGH", "JKLMNPQR"}[zone % 3];
        char col = cols.charAt((int) Math.floor(easting / 100000d) - 1);
        int row = ((int) Math.floor(northing / 100000d) + (zone % 2 == 0 ? 5 : 0)) % 20;
        char rowLetter = "ABCDEFGHJKLMNPQRSTUV".charAt(row);
        return String.format(Locale.US, "%d%c %c%c %05d %05d", zone, band, col, rowLetter,
                (int) Math.floor(easting) % 100000, (int) Math.floor(northing) % 100000);
    }
}
