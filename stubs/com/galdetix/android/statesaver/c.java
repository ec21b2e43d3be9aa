// Stand-in for the host map application (not part of the plug-in): the state saver's load state.
package com.galdetix.android.statesaver;

public final class c {

    private c() {
    }

    /** @return whether the saved map items have been loaded; the stand-in saves none, so always */
    public static boolean c() {
        return true;
    }
}
