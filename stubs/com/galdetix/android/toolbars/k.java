// Stand-in for the host map application (not part of the plug-in): a line joining two point items.
package com.galdetix.android.toolbars;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ak;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ay;

import java.util.ArrayList;
import java.util.List;

public class k extends am {

    private final ay start, end;

    public k(String uid, ay start, ay end) {
        super(uid, "u-rb-a");
        this.start = start;
        this.end = end;
    }

    /** @return the start point item */
    public ay o() {
        return start;
    }

    /** @return the end point item */
    public ay p() {
        return end;
    }

    /** @return the lines on the map that start or end at the item */
    public static List<k> d(ay item) {
        List<k> ret = new ArrayList<>();
        MapView view = MapView.getMapView();
        if (view == null)
            return ret;
        collect(view.getRootGroup(), item, ret);
        return ret;
    }

    private static void collect(ak group, ay item, List<k> ret) {
        for (am mi : group.j())
            if (mi instanceof k && (((k) mi).start == item || ((k) mi).end == item))
                ret.add((k) mi);
        for (ak child : group.h())
            collect(child, item, ret);
    }
}
