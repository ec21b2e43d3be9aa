// Stand-in for the host map application (not part of the plug-in): a 2D vector.
package com.galdetix.coremap.maps.coords;

public class Vector2D {

    public double x;
    public double y;

    public Vector2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** Even-odd rule: whether {@code p} lies inside the polygon with these vertices. */
    public static boolean polygonContainsPoint(Vector2D p, Vector2D[] polygon) {
        boolean inside = false;
        for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
            Vector2D a = polygon[i], b = polygon[j];
            if ((a.y > p.y) != (b.y > p.y)
                    && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x)
                inside = !inside;
        }
        return inside;
    }
}
