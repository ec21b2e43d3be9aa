// Stand-in for the host map application (not part of the plug-in): a listener on the hierarchy list.
package com.galdetix.android.hierarchy;

public interface k {

    /** The list was opened. */
    void a(b adapter);

    /** The list was closed. */
    void b(b adapter);

    /** The shown list changed. */
    void a(b adapter, d oldList, d newList);

    /** The list became active or inactive. */
    void a(b adapter, boolean active);
}
