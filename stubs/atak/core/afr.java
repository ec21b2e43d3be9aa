// Stand-in for the host map application (not part of the plug-in): I/O helper that closes quietly.
package atak.core;

import java.io.Closeable;

public class afr {

    public static void a(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (Exception ignore) {
        }
    }
}
