package talvator.datasync;

import android.content.Context;

import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.locale.LocaleUtil;

import java.util.Collection;

/**
 * Basic string handling functions
 * Also used for internationalization
 */
public class TextUtils {

    /**
     * Non-case sensitive string contains check
     *
     * @param data   Source string data
     * @param search Search string
     * @return True if contained within the source string
     */
    public static boolean containsText(String data, String search) {
        // Only data is lowercased, so search must already be lowercase to match without regard to
        // case. Null or empty data returns false.
        return !FileSystemUtils.isEmpty(data) &&
                data.toLowerCase(LocaleUtil.getCurrent()).contains(search);
    }

    /**
     * Non-case sensitive array string contains check
     *
     * @param data    Source string data (null OK)
     * @param subsets Search strings
     * @return True if any of the search string are contained within the source string
     */
    public static boolean containsAnyText(String data, Collection<String> subsets) {
        // An empty collection returns false. Null or empty entries are skipped and never match.
        for (String subset : subsets) {
            if (!FileSystemUtils.isEmpty(data) && !FileSystemUtils.isEmpty(subset)
                    && data.toLowerCase(LocaleUtil.getCurrent())
                            .contains(subset.toLowerCase(LocaleUtil.getCurrent())))
                return true;
        }
        return false;
    }

    /**
     * Compare two collections of strings to see if any values of set 1
     * exist in set 2 and vice versa
     *
     * @param set1 First set of strings
     * @param set2 Second set of strings
     * @return True if values of either set exist in the other
     */
    public static boolean hasCrossMatch(Collection<String> set1, Collection<String> set2) {
        // Matching is by substring on the joined hashtag text. For example, ["Alpha"] against
        // ["alp"] gives "#alpha", which contains "alp", so the result is true.
        return containsAnyText(joinHashtags(set1), set2)
                || containsAnyText(joinHashtags(set2), set1);
    }

    /**
     * Convert a collection of strings to space-separated hashtags
     *
     * @param tags String collection to convert
     * @return Hashtag text string
     */
    public static String joinHashtags(Collection<String> tags) {
        if (tags == null || tags.isEmpty())
            return "";
        return toHashtags(tags.toArray(new String[0]));
    }

    /**
     * Put an variable number of strings together into a set of hashtags separated by spaces
     *
     * @param data String data to compile
     * @return Hashtag text string
     */
    public static String toHashtags(String... data) {
        if (FileSystemUtils.isEmpty(data))
            return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            String d = data[i];
            // Each element must be non-null. For example, ("a", "#b") gives "#a #b".
            if (!d.startsWith("#")) // Add hashtag to string that doesn't have one
                builder.append('#');
            builder.append(d);
            if (i < (data.length - 1)) // Separated by spaces
                builder.append(' ');
        }
        return builder.toString();
    }


    /**
     * Held statically, so one context is shared by every caller.
     */
    private static Context appContext;

    /**
     * Retrieves a string resource and formats all of the variables
     *
     * @param resId String resource ID
     * @param args  Arguments
     * @return Formatted string
     */
    public static String getFormattedString(int resId, Object... args) {
        // setContext must be called first; until then appContext is null and this throws.
        return appContext.getString(resId, args);
    }

    /**
     * Set the context reference used in this plugin
     *
     * @param appContext Plugin context
     */
    public static void setContext(Context appContext) {
        TextUtils.appContext = appContext;
    }
}
