// Stand-in for the host map application (not part of the plug-in): object helpers.
package com.galdetix.lang;

import java.util.Objects;

public final class a {

    private a() {
    }

    /** Null-safe equality. */
    public static boolean a(Object x, Object y) {
        return Objects.equals(x, y);
    }
}
