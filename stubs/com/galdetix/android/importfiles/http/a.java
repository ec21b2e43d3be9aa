// Stand-in for the host map application (not part of the plug-in): the host's HTTP client; the plug-in only creates it and shuts it down.
package com.galdetix.android.importfiles.http;

import android.content.Context;

public class a {

    /** bufferSize: bytes read at a time. */
    public a(Context context, int bufferSize) {
    }

    /** Shuts the client down. */
    public void d() {
    }
}
