// Stand-in for the host map application (not part of the plug-in): data file holding map data sets.
package atak.core;

import java.util.Collection;

public interface aej {

    /** @return ids of the file's data sets */
    Collection<Long> c();
}
