// Stand-in for the host map application (not part of the plug-in): the host's server list, one server from settings datasync.server.cot / datasync.server.url.
package com.galdetix.comms;

public class q {

    private static final q INSTANCE = new q();

    private p server;

    public static q a() {
        return INSTANCE;
    }

    /** Every configured server (none when the settings are unset). */
    public synchronized p[] e() {
        String cot = System.getProperty("datasync.server.cot");
        String url = System.getProperty("datasync.server.url");
        if (cot == null || url == null)
            return new p[0];
        if (server == null || !server.a().equals(cot) || !url.equals(server.getURL()))
            server = new p(cot, url);
        return new p[] {server};
    }

    /** Servers enabled for use. */
    public p[] c() {
        p[] all = e();
        return all.length == 1 && !all[0].n() ? new p[0] : all;
    }

    /** The server with this connect string, or null. */
    public p b(String connectString) {
        for (p s : e())
            if (s.a().equals(connectString))
                return s;
        return null;
    }
}
