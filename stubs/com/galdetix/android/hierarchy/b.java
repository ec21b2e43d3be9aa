// Stand-in for the host map application (not part of the plug-in): the overlay manager's hierarchy list adapter and its navigation state.
package com.galdetix.android.hierarchy;

import android.widget.BaseAdapter;

import com.galdetix.coremap.maps.coords.GeoCalculations;
import com.galdetix.coremap.maps.coords.GeoPoint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class b extends BaseAdapter {

    /** Orders items by title, ignoring case. */
    public static final Comparator<d> t = new Comparator<d>() {
        @Override
        public int compare(d lhs, d rhs) {
            String l = lhs.getTitle(), r = rhs.getTitle();
            if (l == null || r == null)
                return l == null ? (r == null ? 0 : 1) : -1;
            return l.compareToIgnoreCase(r);
        }
    };

    /**
     * Orders items that have a location by their distance from the sort's point. (The plug-in
     * names it b.b, which Java does not allow inside a class named b.)
     */
    public static class DistanceComparator implements Comparator<d> {

        private final GeoPoint point;

        public DistanceComparator(d.e sort) {
            this.point = sort.point;
        }

        @Override
        public int compare(d lhs, d rhs) {
            return Double.compare(distance(lhs), distance(rhs));
        }

        private double distance(d item) {
            GeoPoint p = item instanceof com.galdetix.android.maps.z
                    ? ((com.galdetix.android.maps.z) item).getPoint(null)
                    : null;
            return p == null || point == null ? Double.MAX_VALUE
                    : GeoCalculations.distanceTo(point, p);
        }
    }

    private final List<d> lists = new ArrayList<>();
    private boolean active;
    private Class<?> sortType;
    private boolean sortEnabled = true;

    /** @return whether the list is showing */
    public boolean c() {
        return active;
    }

    public void b(boolean active) {
        this.active = active;
    }

    /** @return the list being shown */
    public synchronized d c(boolean current) {
        return lists.isEmpty() ? null : lists.get(lists.size() - 1);
    }

    /** Opens the item as the shown list; returns the path of open lists. */
    public synchronized List<d> c(d item, boolean asRoot) {
        if (item == null || !item.isChildSupported())
            return null;
        if (asRoot)
            lists.clear();
        lists.add(item);
        notifyDataSetChanged();
        return new ArrayList<>(lists);
    }

    /** Goes back to the previous list. */
    public synchronized void s() {
        if (!lists.isEmpty())
            lists.remove(lists.size() - 1);
        notifyDataSetChanged();
    }

    /** @return the uids of the open lists, from the root, after the given one when set */
    public synchronized List<String> j(String after) {
        List<String> uids = new ArrayList<>();
        for (d l : lists)
            uids.add(l.getUID());
        int i = after != null ? uids.indexOf(after) : -1;
        return i < 0 ? uids : new ArrayList<>(uids.subList(i + 1, uids.size()));
    }

    /** Refreshes the shown list. */
    public void i() {
        notifyDataSetChanged();
    }

    /** @return the sort in use */
    public Class<?> e() {
        return sortType;
    }

    public void a(Class<?> sortType) {
        this.sortType = sortType;
        notifyDataSetChanged();
    }

    /** Allows or locks sort changes. */
    public void a(boolean enabled) {
        this.sortEnabled = enabled;
    }

    /** Shows or hides an item on the map. */
    public void a(d item, boolean visible) {
        atak.core.fo v = item.getAction(atak.core.fo.class);
        if (v != null)
            v.setVisible(visible);
        notifyDataSetChanged();
    }
}
