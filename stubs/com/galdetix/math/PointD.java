// Stand-in for the host map application (not part of the plug-in): a point with double coordinates.
package com.galdetix.math;

public class PointD {

    public double x;
    public double y;

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
