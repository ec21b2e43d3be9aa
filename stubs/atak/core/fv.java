// Stand-in for the host map application (not part of the plug-in): hierarchy filter made of several filters.
package atak.core;

import com.galdetix.android.hierarchy.c;
import com.galdetix.android.hierarchy.d;

import java.util.ArrayList;
import java.util.List;

public class fv extends c {

    private final List<c> filters;

    public fv(d.b sort, List<c> filters) {
        super(sort);
        this.filters = new ArrayList<>(filters);
    }

    /** @return the first filter of the given class, or null */
    public <T extends c> T a(Class<T> type) {
        for (c f : filters) {
            if (type.isInstance(f))
                return type.cast(f);
        }
        return null;
    }

    /** @return whether every filter accepts the item */
    @Override
    public boolean accept(d item) {
        for (c f : filters) {
            if (!f.accept(item))
                return false;
        }
        return true;
    }
}
