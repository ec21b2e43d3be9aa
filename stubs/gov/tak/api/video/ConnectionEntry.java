// Stand-in for the host map application (not part of the plug-in): a video alias (stream or file).
package gov.tak.api.video;

import java.util.UUID;

public class ConnectionEntry {

    private final String alias, address, path, passphrase;
    private final int port, roverPort, networkTimeout, bufferTime, rtspReliable;
    private final a.b protocol;
    private a.c source;
    private String uid = UUID.randomUUID().toString();

    public ConnectionEntry(String alias, String address, int port, int roverPort, String path,
            a.b protocol, int networkTimeout, int bufferTime, int rtspReliable,
            String passphrase, a.c source) {
        this.alias = alias;
        this.address = address;
        this.port = port;
        this.roverPort = roverPort;
        this.path = path;
        this.protocol = protocol;
        this.networkTimeout = networkTimeout;
        this.bufferTime = bufferTime;
        this.rtspReliable = rtspReliable;
        this.passphrase = passphrase;
        this.source = source;
    }

    /** The stream's URL, e.g. "rtsp://host:554/path". */
    public static String w(ConnectionEntry e) {
        StringBuilder sb = new StringBuilder(e.protocol.scheme).append("://")
                .append(e.address == null ? "" : e.address);
        if (e.port > 0)
            sb.append(':').append(e.port);
        if (e.path != null && !e.path.isEmpty())
            sb.append(e.path.startsWith("/") ? "" : "/").append(e.path);
        return sb.toString();
    }

    /** Alias (name). */
    public String g() {
        return alias;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public String getUID() {
        return uid;
    }

    public String v() {
        return uid;
    }

    public void S(String uid) {
        this.uid = uid;
    }

    public void Q(a.c source) {
        this.source = source;
    }

    public a.b r() {
        return protocol;
    }

    /** Whether the alias is a network stream (not a file). */
    public boolean A() {
        return protocol != a.b.R;
    }

    /** Whether the entry is temporary (never the case for entries made here). */
    public boolean B() {
        return false;
    }

    /** Path (of the stream, or of the file for a file alias). */
    public String o() {
        return path;
    }

    public int l() {
        return networkTimeout;
    }

    public int h() {
        return bufferTime;
    }
}
