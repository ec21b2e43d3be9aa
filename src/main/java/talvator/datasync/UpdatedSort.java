/*
 * Orders d objects with LastChangeInfo first, by descending change time, and uses HierarchySort's
 * comparator for ties and for the rest; b and c return the localized sort_updated text and the
 * ic_sort_time drawable's resource URI.
 */
package talvator.datasync;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.hierarchy.d;

import java.util.Comparator;

/**
 * Sorts missions by the time of their latest change, newest first; items without change
 * information follow in the default order.
 */
public class UpdatedSort extends d.a {

    public static final Comparator<d> COMPARATOR = new Comparator<d>() {
        @Override
        public int compare(d lhs, d rhs) {
            boolean info1 = lhs instanceof LastChangeInfo;
            boolean info2 = rhs instanceof LastChangeInfo;
            if (info1 && info2) {
                // rhs is compared against lhs to reverse the order: times 200 and 100 give
                // Long.compare(100, 200) = -1, so the 200 item comes first.
                int c = Long.compare(((LastChangeInfo) rhs).getLastChangeTime(),
                        ((LastChangeInfo) lhs).getLastChangeTime());
                return c != 0 ? c : HierarchySort.COMPARATOR.compare(lhs, rhs);
            } else if (info1) {
                return -1;
            } else if (info2) {
                return 1;
            }
            return HierarchySort.COMPARATOR.compare(lhs, rhs);
        }
    };

    public UpdatedSort() {
        super(COMPARATOR);
    }

    @Override
    public String b() {
        return DataSyncUtils.getLocalizedString(R.string.sort_updated);
    }

    @Override
    public String c() {
        return DataSyncUtils.getResourceUri(R.drawable.ic_sort_time);
    }
}
