// Stand-in for the host map application (not part of the plug-in): hierarchy filter matching search terms.
package atak.core;

import com.galdetix.android.hierarchy.c;
import com.galdetix.android.hierarchy.d;
import com.galdetix.android.hierarchy.e;

import java.util.Locale;

public class fw extends c {

    private final String terms;

    public fw(String terms) {
        super(null);
        this.terms = terms == null ? "" : terms.toLowerCase(Locale.US);
    }

    /** @return whether the title (or description) contains the terms, ignoring case */
    @Override
    public boolean accept(d item) {
        return contains(item.getTitle())
                || item instanceof e && contains(((e) item).getDescription());
    }

    private boolean contains(String s) {
        return s != null && s.toLowerCase(Locale.US).contains(terms);
    }
}
