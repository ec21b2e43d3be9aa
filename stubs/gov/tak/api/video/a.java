// Stand-in for the host map application (not part of the plug-in): video connection kinds.
package gov.tak.api.video;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class a {

    private a() {
    }

    /** Stream protocols, by URL scheme. */
    public enum b {
        Q("raw"), R("file"), S("srt"), T("udp"), U("rtsp"), V("rtmp"), W("rtmps"), Y("http"),
        Z("https");

        final String scheme;

        b(String scheme) {
            this.scheme = scheme;
        }

        /** The protocol of that scheme; raw when none matches. */
        public static b a(String scheme) {
            for (b p : values())
                if (p.scheme.equalsIgnoreCase(scheme))
                    return p;
            return Q;
        }
    }

    /** Where an entry came from, by name. */
    public static final class c {

        private static final Map<String, c> BY_NAME = new ConcurrentHashMap<>();

        /** Made on this device. */
        public static final c O = valueOf("LOCAL");

        private final String name;

        private c(String name) {
            this.name = name;
        }

        public static c valueOf(String name) {
            return BY_NAME.computeIfAbsent(name.toUpperCase(Locale.US), c::new);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
