// Stand-in for the host map application (not part of the plug-in): access to the host's server list.
package com.galdetix.comms;

public class TakServerManager {

    private static final TakServerManager INSTANCE = new TakServerManager();

    public static TakServerManager getInstance() {
        return INSTANCE;
    }

    public TakServer[] getServers() {
        return q.a().e();
    }
}
