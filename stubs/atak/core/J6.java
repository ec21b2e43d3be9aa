// Stand-in for the host map application (not part of the plug-in): video connection events.
package atak.core;

import gov.tak.api.video.ConnectionEntry;

public class J6 {

    /** Listener for video connections */
    public interface a {

        /** A connection was removed */
        void a(ConnectionEntry entry);

        /** A connection was added or changed */
        void b(ConnectionEntry entry);
    }
}
