// Stand-in for the host map application (not part of the plug-in): the overlay manager's hierarchy list adapter, showing the overlays' lists and the lists opened in them.
package com.galdetix.android.hierarchy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import atak.core.fz;

import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.maps.coords.GeoCalculations;
import com.galdetix.coremap.maps.coords.GeoPoint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class b extends BaseAdapter {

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

    private final Context context;
    private final MapView mapView;
    private final c filter = new c(null);
    private final List<d> lists = new ArrayList<>();
    /** The rows last announced: the list view shows these until it is told of a change */
    private List<d> shown = new ArrayList<>();
    private List<d> roots;
    private boolean active;
    private Class<?> sortType;

    public b(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
    }

    /** @return the lists of the overlays, the top level of the hierarchy */
    synchronized List<d> roots() {
        if (roots == null) {
            roots = new ArrayList<>();
            for (com.galdetix.android.overlay.c o : mapView.getMapOverlayManager()
                    .getOverlays()) {
                d model = o.getListModel(this, 0L, filter);
                if (model != null)
                    roots.add(model);
                if (o instanceof k)
                    ((k) o).a(this, true);
            }
        }
        return roots;
    }

    /** Tells the overlays and the open list that the hierarchy closed. */
    void close() {
        d current = c(true);
        if (current instanceof f)
            ((f) current).a(this, true);
        for (com.galdetix.android.overlay.c o : mapView.getMapOverlayManager().getOverlays())
            if (o instanceof k)
                ((k) o).a(this, false);
        active = false;
    }

    private synchronized List<d> items() {
        if (lists.isEmpty())
            return roots();
        d current = lists.get(lists.size() - 1);
        return current instanceof fz ? ((fz) current).getChildren() : new ArrayList<d>();
    }

    @Override
    public void notifyDataSetChanged() {
        List<d> now = new ArrayList<>(items());
        synchronized (this) {
            shown = now;
        }
        super.notifyDataSetChanged();
    }

    @Override
    public synchronized int getCount() {
        return shown.size();
    }

    @Override
    public synchronized d getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View own = getItem(position) instanceof fz
                ? ((fz) getItem(position)).getListItemView(convertView, parent) : null;
        if (own != null)
            return own;
        // A row: the item's title and description, then its extra view (buttons, counts)
        LinearLayout row = new LinearLayout(context);
        View v = LayoutInflater.from(context).inflate(
                android.R.layout.simple_list_item_2, row, false);
        row.addView(v, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        d item = getItem(position);
        ((TextView) v.findViewById(android.R.id.text1)).setText(item.getTitle());
        ((TextView) v.findViewById(android.R.id.text2)).setText(
                item instanceof e ? ((e) item).getDescription() : null);
        View extra = item instanceof fz ? ((fz) item).getExtraView(null, row) : null;
        if (extra != null) {
            if (extra.getParent() != null)
                ((ViewGroup) extra.getParent()).removeView(extra);
            row.addView(extra);
        }
        return row;
    }

    /** @return whether the list is showing */
    public boolean c() {
        return active;
    }

    void b(boolean active) {
        this.active = active;
    }

    /** @return the list being shown, null at the top level */
    public synchronized d c(boolean current) {
        return lists.isEmpty() ? null : lists.get(lists.size() - 1);
    }

    /** Opens the item's list, or the top level for null; returns the open lists, from the top. */
    public List<d> c(d item, boolean asRoot) {
        if (item != null && !item.isChildSupported())
            return null;
        d previous;
        synchronized (this) {
            previous = c(true);
            if (asRoot || item == null)
                lists.clear();
            if (item != null)
                lists.add(item);
        }
        if (previous instanceof f)
            ((f) previous).a(this, false);
        if (item instanceof fz)
            ((fz) item).syncRefresh(this, filter);
        if (item instanceof f)
            ((f) item).a(this);
        notifyDataSetChanged();
        synchronized (this) {
            return new ArrayList<>(lists);
        }
    }

    /** Goes back to the previous list. */
    public void s() {
        d left;
        synchronized (this) {
            left = lists.isEmpty() ? null : lists.remove(lists.size() - 1);
        }
        if (left instanceof f)
            ((f) left).a(this, false);
        notifyDataSetChanged();
    }

    /** @return the uids of the open lists, from the top, after the given one when set */
    public synchronized List<String> j(String after) {
        List<String> uids = new ArrayList<>();
        for (d l : lists)
            uids.add(l.getUID());
        int i = after != null ? uids.indexOf(after) : -1;
        return i < 0 ? uids : new ArrayList<>(uids.subList(i + 1, uids.size()));
    }

    /** Rebuilds the open lists. */
    public void i() {
        List<d> open;
        synchronized (this) {
            open = new ArrayList<>(lists);
        }
        // From the top, so each open list is rebuilt from its parent's fresh children
        for (d list : open)
            if (list instanceof fz)
                ((fz) list).syncRefresh(this, filter);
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

    /** Allows or locks changing the sort; the stand-in offers no sort choice. */
    public void a(boolean enabled) {
    }

    /** Shows or hides an item on the map. */
    public void a(d item, boolean visible) {
        atak.core.fo v = item.getAction(atak.core.fo.class);
        if (v != null)
            v.setVisible(visible);
        notifyDataSetChanged();
    }
}
