/*
 * Converts between millisecond times and text: the UTC feed timestamp with milliseconds, and a
 * minute-precision display string in the current locale; parseTime reads back what
 * formatTime(long) writes.
 */
package talvator.datasync;

import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.locale.LocaleUtil;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times in the feed timestamp format (ISO 8601, UTC) and for display
 */
public class TimeUtils {

    private static final String FEED_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String DISPLAY_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * @return Time in the feed timestamp format
     */
    public static String formatTime(long millis) {
        // A new formatter per call, since SimpleDateFormat keeps mutable state; Locale.US keeps
        // the digits ASCII whatever the device locale.
        SimpleDateFormat f = new SimpleDateFormat(FEED_FORMAT, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /**
     * @param feedFormat True for the feed timestamp format, false for local display (empty when
     *            the time is not set)
     */
    public static String formatTime(long millis, boolean feedFormat) {
        if (feedFormat)
            return formatTime(millis);
        // No time zone is set here, so the display uses the default zone; a time of zero or below
        // counts as unset and gives an empty string.
        return millis > 0 ? new SimpleDateFormat(DISPLAY_FORMAT,
                LocaleUtil.getCurrent()).format(new Date(millis)) : "";
    }

    /**
     * @return Milliseconds of a feed timestamp, or -1 if it cannot be read
     */
    public static long parseTime(String time) {
        if (FileSystemUtils.isEmpty(time))
            return -1;
        SimpleDateFormat f = new SimpleDateFormat(FEED_FORMAT, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // The quoted Z must match literally, so a timestamp ending in +00:00 or lacking the Z
            // fails and gives -1; text after a full match is ignored by parse.
            return f.parse(time).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /**
     * @return Current time in the feed timestamp format
     */
    public static String getCurrentTime() {
        return formatTime(new CoordinatedTime().getMilliseconds());
    }
}
