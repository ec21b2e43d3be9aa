// Stand-in for the host map application (not part of the plug-in): listener for CoT stream (server connection) changes.
package com.galdetix.comms.g;

import android.os.Bundle;

public interface d {

    /** A stream was removed; the bundle holds "connectString". */
    void a(Bundle bundle);

    /** A stream changed; the bundle holds "connectString" and "connected". */
    void b(Bundle bundle);
}
