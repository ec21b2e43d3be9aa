/*
 * Sorts hierarchy items so those with unread content come first. COMPARATOR places every Unread
 * item ahead of non-Unread items. Among Unread items, it ranks by a count that adds getChildCount2
 * for CanDownloadAction items, highest first. Ties, and pairs where neither item is Unread, go to
 * SortedHierarchyList.timeComparator. The constructor hands COMPARATOR to d.a, and b and c supply
 * the localized label and the map resource URI.
 */
package talvator.datasync;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.hierarchy.d;
import com.galdetix.android.missionapi.interfaces.Unread;

import java.util.Comparator;

/**
 * Comparator to show mission items with unread content first
 */
public class UnreadFirstSort extends d.a {

    public final static Comparator<d> COMPARATOR = new Comparator<d>() {

        @Override
        public int compare(d lhs, d rhs) {
            boolean unread1 = lhs instanceof Unread;
            boolean unread2 = rhs instanceof Unread;

            if (unread1 && unread2) {
                int count1 = ((Unread) lhs).getUnreadCount();
                int count2 = ((Unread) rhs).getUnreadCount();

                // Each side's own child count is added. For example, 3 unread plus 2 children
                // gives 5, which beats a plain 4, so the compare returns -1 and lhs sorts first.
                if (lhs instanceof CanDownloadAction)
                    count1 += ((CanDownloadAction) lhs).getChildCount2();
                if (rhs instanceof CanDownloadAction)
                    count2 += ((CanDownloadAction) rhs).getChildCount2();

                if (count1 > count2)
                    return -1;
                else if (count1 == count2)
                    return SortedHierarchyList.timeComparator.compare(lhs, rhs);
                else
                    return 1;
            } else if (unread1) {
                // Only lhs is Unread, so it sorts ahead regardless of counts or time.
                return -1;
            } else if (unread2) {
                return 1;
            } else {
                return SortedHierarchyList.timeComparator.compare(lhs, rhs);
            }
        }
    };

    public UnreadFirstSort() {
        super(COMPARATOR);
    }

    /**
     * The sort's label, read from the plugin's strings.
     */
    @Override
    public String b() {
        return DataSyncUtils.getLocalizedString(R.string.sort_unread);
    }

    /**
     * The unread_sort resource, returned as a map resource URI.
     */
    @Override
    public String c() {
        return DataSyncUtils.getMapResourceUri(com.galdetix.app.m.h.unread_sort);
    }
}
