// Stand-in for the host map application (not part of the plug-in): callbacks of a list item on the hierarchy list's state.
package com.galdetix.android.hierarchy;

public interface f {

    /** The list was opened; true when handled. */
    boolean a(b adapter);

    /** The list is closing; true when handled. */
    boolean a(b adapter, boolean forceClose);

    /** The list was shown or hidden. */
    void b(b adapter, boolean visible);

    /** Back was pressed; true when handled. */
    boolean c(b adapter, boolean deviceBackButton);
}
