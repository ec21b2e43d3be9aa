// Stand-in for the host map application (not part of the plug-in): math helpers.
package com.galdetix.math;

public final class c {

    private c() {
    }

    /** Whether every bit of {@code flags} is set in {@code value}. */
    public static boolean b(int value, int flags) {
        return (value & flags) == flags;
    }

    public static double c(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
