// Stand-in for the host map application (not part of the plug-in): the root widget layout with one layout per screen corner.
package com.galdetix.android.widgets;

import java.util.HashMap;
import java.util.Map;

public class y extends s {

    private final Map<Integer, q> corners = new HashMap<>();

    /** @return the layout of a screen corner */
    public synchronized q g(int corner) {
        q l = corners.get(corner);
        if (l == null)
            corners.put(corner, l = new q());
        return l;
    }
}
