/*
 * Sorts hierarchy list items and missions alphabetically, ignoring case. COMPARATOR takes each
 * object's title, from getTitle for type d, the feed name for a Feed, or toString for anything
 * else, and places null titles last. The constructor hands that comparison to the superclass, and
 * the two overrides give its localized label and icon URI.
 */
package talvator.datasync;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.hierarchy.d;
import com.galdetix.android.missionapi.model.json.Feed;

import java.util.Comparator;

/**
 * Sorts list items and missions by title, ignoring case.
 */
public class HierarchySort extends d.a {

    public static final Comparator<Object> COMPARATOR = new Comparator<Object>() {
        @Override
        public int compare(Object lhs, Object rhs) {
            String t1 = titleOf(lhs), t2 = titleOf(rhs);
            // A null title sorts after any non-null one, and two nulls are equal. Example:
            // ("beta", null) gives -1, so "beta" comes first.
            if (t1 == null || t2 == null)
                return t1 == null ? (t2 == null ? 0 : 1) : -1;
            return t1.compareToIgnoreCase(t2);
        }
    };

    private static String titleOf(Object o) {
        if (o instanceof d)
            return ((d) o).getTitle();
        if (o instanceof Feed)
            return ((Feed) o).getName();
        // A null object gives a null title, which the comparator puts last.
        return o != null ? o.toString() : null;
    }

    public HierarchySort() {
        super(COMPARATOR::compare);
    }

    @Override
    public String b() {
        return DataSyncUtils.getLocalizedString(R.string.sort_alphabetical);
    }

    @Override
    public String c() {
        return DataSyncUtils.getResourceUri(R.drawable.ic_sort_alpha);
    }
}
