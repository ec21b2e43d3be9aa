// Stand-in for the host map application (not part of the plug-in): a network endpoint, written as the connect string "host:port:proto".
package com.galdetix.comms;

public class k {

    private final String proto;
    private final String host;
    private final int port;

    public k(String proto, String host, int port) {
        this.proto = proto;
        this.host = host;
        this.port = port;
    }

    /** Parses "host:port:proto"; null when the text is not one. */
    public static k b(String connectString) {
        if (connectString == null)
            return null;
        String[] p = connectString.split(":");
        if (p.length != 3)
            return null;
        try {
            return new k(p[2], p[0], Integer.parseInt(p[1]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Protocol, e.g. "tcp". */
    public String a() {
        return proto;
    }

    /** Host name or address. */
    public String b() {
        return host;
    }

    public int c() {
        return port;
    }

    @Override
    public String toString() {
        return host + ":" + port + ":" + proto;
    }
}
