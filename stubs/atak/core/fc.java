// Stand-in for the host map application (not part of the plug-in): hashtag parsing and linking in text.
package atak.core;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class fc {

    private static final Pattern HASHTAG = Pattern.compile("#[\\w-]+");

    /** @return the hashtags found in the text, each once, in order */
    public static List<String> a(String text) {
        List<String> tags = new ArrayList<>();
        if (text == null)
            return tags;
        Matcher m = HASHTAG.matcher(text);
        while (m.find()) {
            if (!tags.contains(m.group()))
                tags.add(m.group());
        }
        return tags;
    }

    /** @return the text with a URL span over each hashtag */
    public static CharSequence b(String text) {
        SpannableString s = new SpannableString(text);
        Matcher m = HASHTAG.matcher(text);
        while (m.find())
            s.setSpan(new URLSpan("hashtag:" + m.group()), m.start(), m.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
