// Stand-in for the host map application (not part of the plug-in): a filter on hierarchy list items, with the sort to apply.
package com.galdetix.android.hierarchy;

public class c {

    public d.b sort;

    public c(d.b sort) {
        this.sort = sort;
    }

    public boolean accept(d item) {
        return true;
    }
}
