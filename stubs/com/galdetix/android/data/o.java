// Stand-in for the host map application (not part of the plug-in): something content URIs can be sent to.
package com.galdetix.android.data;

import android.graphics.drawable.Drawable;

public interface o {

    /** Told whether a send finished. */
    interface a {
        void a(o sender, String uri, boolean success);
    }

    /** @return the sender's name */
    String a();

    /** @return the sender's icon */
    Drawable b();

    boolean a(String uri);

    boolean a(String uri, a callback);
}
