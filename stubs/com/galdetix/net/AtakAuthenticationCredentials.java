// Stand-in for the host map application (not part of the plug-in): stored credentials.
package com.galdetix.net;

public class AtakAuthenticationCredentials {

    public String password;
}
