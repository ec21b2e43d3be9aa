/*
 * Supplies a comparator that orders ContactItem objects by display name and puts every other
 * object after them, along with the localized label and resource URI for this sort option.
 */
package talvator.datasync;

import java.util.Comparator;

import com.galdetix.android.datasync.plugin.R;

/**
 * List of contacts will be sorted, alphabetically (A-Z)
 */
public class AlphabeticalSort
        extends com.galdetix.android.hierarchy.d.a {
    /**
     * Contacts compare with String.compareTo, so uppercase sorts first ("Zed" before "adam"). Any
     * contact precedes a non-contact (-1 or 1), and two non-contacts compare equal, keeping their
     * order in a stable sort.
     */
    public static final Comparator<Object> COMPARATOR = new Comparator<Object>() {
        @Override
        public int compare(Object lhs, Object rhs) {
            final boolean isLhsContact = lhs instanceof ContactItem;
            final boolean isRhsContact = rhs instanceof ContactItem;
            if (isLhsContact && isRhsContact)
                return ((ContactItem) lhs).getDisplayName().compareTo(
                        ((ContactItem) rhs).getDisplayName());
            else if (isLhsContact)
                return -1;
            else if (isRhsContact)
                return 1;
            else
                return 0;
        }
    };

    public AlphabeticalSort() {
        super(com.galdetix.android.hierarchy.b.t);
    }

    public String b() {
        return DataSyncUtils.getLocalizedString(R.string.sort_alphabetical);
    }

    public String c() {
        return DataSyncUtils.getResourceUri(com.galdetix.app.m.h.alpha_sort);
    }
}
