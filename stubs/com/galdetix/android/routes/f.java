// Stand-in for the host map application (not part of the plug-in): a route: a shape of ordered points with its route settings.
package com.galdetix.android.routes;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ay;
import com.galdetix.android.maps.be;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.GeoPointMetaData;

import java.util.ArrayList;
import java.util.List;

public class f extends be {

    /** How the route is travelled. */
    public enum k {
        a, // driving
        b // walking
    }

    /** Direction. */
    public enum i {
        a, // infil
        b // exfil
    }

    /** Route type. */
    public enum q {
        a, // primary
        b // secondary
    }

    /** Order of the checkpoints. */
    public enum l {
        a, // ascending
        b // descending
    }

    private final List<GeoPointMetaData> points = new ArrayList<>();
    private final int color;
    private String prefix;
    private k method = k.a;
    private i direction = i.a;
    private q type = q.a;
    private l order = l.a;

    /** prefix: name prefix of the checkpoints. */
    public f(MapView mapView, String title, int color, String prefix, String uid) {
        super(uid, "b-m-r");
        setTitle(title);
        this.color = color;
        this.prefix = prefix;
    }

    public int getColor() {
        return color;
    }

    public String d() {
        return prefix;
    }

    public void a(String prefix) {
        this.prefix = prefix;
    }

    public i e() {
        return direction;
    }

    public void a(i direction) {
        this.direction = direction;
    }

    public q g() {
        return type;
    }

    public void d(q type) {
        this.type = type;
    }

    public l m() {
        return order;
    }

    public void k(l order) {
        this.order = order;
    }

    public k i() {
        return method;
    }

    public i j() {
        return direction;
    }

    public q l() {
        return type;
    }

    public l n() {
        return order;
    }

    public synchronized void addPoint(GeoPointMetaData p) {
        points.add(p);
        GeoPoint[] gps = new GeoPoint[points.size()];
        for (int n = 0; n < gps.length; n++)
            gps[n] = points.get(n).get();
        setPoints(gps);
    }

    public synchronized GeoPointMetaData getPoint(int index) {
        return points.get(index);
    }

    public synchronized int getNumPoints() {
        return points.size();
    }

    /** A point item per route point, named by the prefix and number. */
    public synchronized ay[] s() {
        ay[] ret = new ay[points.size()];
        for (int n = 0; n < ret.length; n++) {
            ret[n] = new ay(getUID() + ".cp" + n, "b-m-p-c");
            ret[n].setTitle((prefix != null ? prefix : "CP") + (n + 1));
            ret[n].a(points.get(n));
        }
        return ret;
    }
}
