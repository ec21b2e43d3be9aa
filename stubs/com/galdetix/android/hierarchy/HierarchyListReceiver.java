// Stand-in for the host map application (not part of the plug-in): the overlay manager's list receiver and its modes.
package com.galdetix.android.hierarchy;

public class HierarchyListReceiver {

    /** List modes, passed as the "hier_mode" extra. */
    public enum a {
        c
    }
}
