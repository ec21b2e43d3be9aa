// Stand-in for the host map application (not part of the plug-in): formats a length in a unit system.
package com.galdetix.coremap.conversions;

import java.util.Locale;

public final class SpanUtilities {

    /** Unit systems as the range-units preference stores them. */
    private static final int ENGLISH = 1;
    private static final int NM = 2;

    private SpanUtilities() {
    }

    /** Formats {@code value} given in {@code unit} in the unit system {@code system}. */
    public static String formatType(int system, double value, Span unit) {
        double m = value * unit.meters;
        Span out;
        if (system == ENGLISH)
            out = m < Span.MILE.meters ? Span.FOOT : Span.MILE;
        else if (system == NM)
            out = Span.NAUTICALMILE;
        else
            out = m < 1000d ? Span.METER : Span.KILOMETER;
        double v = m / out.meters;
        String pattern = out == Span.METER || out == Span.FOOT ? "%.0f %s" : "%.2f %s";
        return String.format(Locale.US, pattern, v, out.abbrev);
    }
}
