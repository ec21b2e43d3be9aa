// Stand-in for the host map application (not part of the plug-in): the host's credential store (holds none here).
package com.galdetix.net;

public final class b {

    private b() {
    }

    /** Credentials stored for a type and site; null when none are stored. */
    public static AtakAuthenticationCredentials a(String type, String site) {
        return null;
    }
}
