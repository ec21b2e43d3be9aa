// Stand-in for the host map application (not part of the plug-in): a server entry of the host's server list.
package com.galdetix.comms;

import android.os.Bundle;

public class p extends TakServer {

    private boolean enabled = true;

    p(String connectString, String url) {
        super(connectString, url);
    }

    /** Connect string, "host:port:proto". */
    public String a() {
        return connectString;
    }

    /** Version the server reports (the mission-server stand-in's). */
    public String b() {
        return "1.3.13";
    }

    /** API channel the server reports. */
    public int c() {
        return 3;
    }

    /** Description shown to the user. */
    public String k() {
        k e = com.galdetix.comms.k.b(connectString);
        return e != null ? e.b() : connectString;
    }

    public boolean n() {
        return enabled;
    }

    public void b(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean o() {
        return isConnected();
    }

    /** The entry as the comms layer takes it: "connectString", "description", "enabled". */
    public Bundle p() {
        Bundle b = new Bundle();
        b.putString("connectString", connectString);
        b.putString("description", k());
        b.putBoolean("enabled", enabled);
        return b;
    }
}
