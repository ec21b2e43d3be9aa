// Stand-in for the host map application (not part of the plug-in): an item of the overlay manager's hierarchy list, with its sorts.
package com.galdetix.android.hierarchy;

import atak.core.fd;

import com.galdetix.coremap.maps.coords.GeoPoint;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public interface d extends HierarchyListItem {

    String getUID();

    String getTitle();

    Object getUserObject();

    boolean isChildSupported();

    int getDescendantCount();

    <T extends fd> T getAction(Class<T> actionType);

    /** A way to sort a list; b() is its title and c() its icon URI. */
    abstract class b {

        public String b() {
            return getClass().getSimpleName();
        }

        public String c() {
            return null;
        }
    }

    /** A sort by comparator. */
    abstract class a extends b {

        private final Comparator<d> comparator;

        protected a(Comparator<d> comparator) {
            this.comparator = comparator;
        }

        public Comparator<d> a() {
            return comparator;
        }

        public <T extends d> void a(List<T> items) {
            Collections.sort(items, comparator);
        }
    }

    /** Alphabetical sort. */
    class c extends b {
    }

    /** Sort by distance from a point. */
    class e extends b {

        final GeoPoint point;

        public e(GeoPoint point) {
            this.point = point;
        }
    }
}
