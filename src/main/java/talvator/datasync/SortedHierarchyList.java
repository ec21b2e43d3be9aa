/*
 * Hierarchy list sorted newest first: items that implement TimeSortable go before all others in
 * descending sort time, and the remaining items fall back to HierarchySort.COMPARATOR.
 */
package talvator.datasync;

import com.galdetix.android.datasync.plugin.R;

import java.util.Comparator;

/**
 * Sorts hierarchy list items by time
 */
public class SortedHierarchyList extends com.galdetix.android.hierarchy.d.a {

    /**
     * Adapts timeComparator to the hierarchy item type that the superclass constructor takes.
     */
    private static final Comparator<com.galdetix.android.hierarchy.d> hierarchyComparator = new Comparator<com.galdetix.android.hierarchy.d>() {
        @Override
        public int compare(com.galdetix.android.hierarchy.d a,
                com.galdetix.android.hierarchy.d b) {
            return SortedHierarchyList.timeComparator.compare(a, b);
        }
    };

    public static final Comparator<Object> timeComparator = new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {

            if (o1 instanceof TimeSortable && o2 instanceof TimeSortable) {
                // Sort time-sortable objects by time, newest first
                long t1 = ((TimeSortable) o1).getSortTime(),
                        t2 = ((TimeSortable) o2)
                                .getSortTime();
                // Reversed arguments sort in descending order: times 100 and 200 give a positive
                // result, so the item with 200 comes first.
                return Long.compare(t2, t1);
            } else if (o1 instanceof TimeSortable) {
                // Put time-sortable items at top
                return -1;
            } else if (o2 instanceof TimeSortable) {
                return 1;
            } else {
                // Otherwise use the default comparator
                return HierarchySort.COMPARATOR.compare(o1, o2);
            }
        }
    };

    public SortedHierarchyList() {
        super(hierarchyComparator);
    }

    /**
     * b returns the localized sort_time string, and c returns the app's time_sort string.
     */
    public String b() {
        return DataSyncUtils.getLocalizedString(R.string.sort_time);
    }

    public String c() {
        return DataSyncUtils.getAppString(com.galdetix.app.m.h.time_sort);
    }
}
