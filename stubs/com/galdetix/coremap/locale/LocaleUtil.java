// Stand-in for the host map application (not part of the plug-in): locale helpers.
package com.galdetix.coremap.locale;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class LocaleUtil {

    public static final Locale US = Locale.US;

    private LocaleUtil() {
    }

    public static Locale getCurrent() {
        return Locale.getDefault();
    }

    public static DecimalFormat getDecimalFormat(String pattern) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(getCurrent()));
    }
}
