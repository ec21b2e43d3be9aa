// Stand-in for the host map application (not part of the plug-in): a mission server the host knows (from settings datasync.server.url / datasync.server.cot).
package com.galdetix.comms;

public class TakServer {

    protected final String connectString;
    private final String url;

    TakServer(String connectString, String url) {
        this.connectString = connectString;
        this.url = url;
    }

    /** Base URL of the server's web interface. */
    public String getURL() {
        return url;
    }

    /** Whether the host's CoT stream to this server is open. */
    public boolean isConnected() {
        return CommsMapComponent.getInstance().isConnected(connectString);
    }
}
