// Stand-in for the mission server (not part of the plug-in): small helpers for the CoT XML it reads and writes.
package missionserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Xml {

    private Xml() {
    }

    /** Value of an attribute on the first element of that name, or null. */
    static String attribute(String xml, String element, String name) {
        Matcher e = Pattern.compile("<" + element + "\\b[^>]*>").matcher(xml);
        if (!e.find())
            return null;
        Matcher a = Pattern.compile("\\s" + name + "=[\"']([^\"']*)[\"']").matcher(e.group());
        return a.find() ? unescape(a.group(1)) : null;
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    static String unescape(String s) {
        return s == null ? null : s.replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
