// Stand-in for the host map application (not part of the plug-in): ordered set of hashtags.
package atak.core;

import java.util.Collection;
import java.util.LinkedHashSet;

public class fb extends LinkedHashSet<String> {

    public fb(int capacity) {
        super(Math.max(capacity, 1));
    }

    public fb(Collection<String> tags) {
        super();
        for (String tag : tags)
            a(tag);
    }

    /** Add a hashtag; empty ones are skipped */
    public void a(String tag) {
        if (tag != null && !tag.trim().isEmpty())
            add(tag.trim());
    }
}
