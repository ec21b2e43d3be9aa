// Stand-in for the host map application (not part of the plug-in): the host's default streaming ports.
package com.galdetix.comms;

public final class o {

    /** Stream kinds: a plain TCP, b SSL. */
    public enum a {
        a, b
    }

    private o() {
    }

    /** Plain TCP: the port of the configured server (setting datasync.server.cot); SSL: 8089. */
    public static int a(a kind) {
        if (kind == a.b)
            return 8089;
        k server = k.b(System.getProperty("datasync.server.cot"));
        return server != null ? server.c() : 8087;
    }
}
