// Stand-in for the host map application (not part of the plug-in): a point in time, printed as CoT time.
package com.galdetix.coremap.maps.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CoordinatedTime {

    private final long millis;

    public CoordinatedTime() {
        this(System.currentTimeMillis());
    }

    public CoordinatedTime(long millis) {
        this.millis = millis;
    }

    public long getMilliseconds() {
        return millis;
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static Date currentDate() {
        return new Date(currentTimeMillis());
    }

    /** Parses CoT time ("2024-01-02T03:04:05.678Z", fraction optional). */
    public static CoordinatedTime fromCot(String s) throws ParseException {
        String t = s.trim();
        if (t.endsWith("Z"))
            t = t.substring(0, t.length() - 1);
        int dot = t.indexOf('.');
        int ms = 0;
        if (dot > -1) {
            String frac = (t.substring(dot + 1) + "000").substring(0, 3);
            ms = Integer.parseInt(frac);
            t = t.substring(0, dot);
        }
        return new CoordinatedTime(format("yyyy-MM-dd'T'HH:mm:ss").parse(t).getTime() + ms);
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    @Override
    public String toString() {
        return format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(new Date(millis));
    }
}
