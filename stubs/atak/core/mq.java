// Stand-in for the host map application (not part of the plug-in): number, size and time formatting.
package atak.core;

import java.util.Locale;

public class mq {

    /** @return base-2 logarithm */
    public static double b(double v) {
        return Math.log(v) / Math.log(2);
    }

    /** @return byte count for display, e.g. "1.5 MB" */
    public static String a(long bytes) {
        if (bytes < 1024)
            return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double v = bytes;
        int i = -1;
        while (v >= 1024 && i < units.length - 1) {
            v /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.1f %s", v, units[i]);
    }

    /**
     * @param now current time (ms)
     * @param delta time since the moment shown (ms)
     * @param suffix append " ago"
     * @return relative time for display, e.g. "5 min ago"
     */
    public static String a(long now, long delta, boolean suffix) {
        long s = Math.abs(delta) / 1000;
        String r;
        if (s < 60)
            r = s + " s";
        else if (s < 3600)
            r = (s / 60) + " min";
        else if (s < 86400)
            r = (s / 3600) + " hr";
        else
            r = (s / 86400) + " d";
        return suffix ? r + " ago" : r;
    }
}
