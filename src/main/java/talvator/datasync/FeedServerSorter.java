/*
 * Sort option for the mission list. COMPARATOR puts server rows before all others, b gives the
 * localized option name and c the icon's resource URI.
 */
package talvator.datasync;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.hierarchy.d;

import java.util.Comparator;

/**
 * Sorts the server rows of the mission list by server name; other rows follow by title.
 */
public class FeedServerSorter extends d.a {

    public static final Comparator<d> COMPARATOR = new Comparator<d>() {
        @Override
        public int compare(d lhs, d rhs) {
            boolean server1 = lhs instanceof FeedServerHierarchyListItem;
            boolean server2 = rhs instanceof FeedServerHierarchyListItem;
            // Example: a server row compared with a mission row gives -1, so the server row comes
            // first; two rows of the same kind are ordered by HierarchySort.
            if (server1 != server2)
                return server1 ? -1 : 1;
            return HierarchySort.COMPARATOR.compare(lhs, rhs);
        }
    };

    public FeedServerSorter() {
        super(COMPARATOR);
    }

    @Override
    public String b() {
        return DataSyncUtils.getLocalizedString(R.string.sort_server);
    }

    @Override
    public String c() {
        return DataSyncUtils.getResourceUri(R.drawable.ic_sort_alpha);
    }
}
