// Stand-in for the host map application (not part of the plug-in): length units.
package com.galdetix.coremap.conversions;

public enum Span {
    METER("m", 1d), KILOMETER("km", 1000d), FOOT("ft", 0.3048d), MILE("mi", 1609.344d),
    NAUTICALMILE("NM", 1852d);

    final String abbrev;
    final double meters;

    Span(String abbrev, double meters) {
        this.abbrev = abbrev;
        this.meters = meters;
    }
}
