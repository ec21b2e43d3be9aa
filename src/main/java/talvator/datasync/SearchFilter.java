package talvator.datasync;

import atak.core.fm;
import atak.core.fw;

/**
 * Extends default filtering used when searching. Items that support content searches are
 * accepted when any of their content matches the query.
 */
public class SearchFilter extends fw {

    /**
     * Query kept here because accept needs it for find; the base class gets it too through super.
     */
    private final String query;

    public SearchFilter(String query) {
        super(query);
        this.query = query;
    }

    @Override
    public boolean accept(com.galdetix.android.hierarchy.d item) {
        if (item instanceof fm) {
            // These items match only when find returns a non-empty result; the base filter is
            // skipped.
            return !((fm) item).find(query).isEmpty();
        } else {
            return super.accept(item);
        }
    }
}
