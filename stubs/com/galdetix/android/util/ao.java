// Stand-in for the host map application (not part of the plug-in): server names and a server picker.
package com.galdetix.android.util;

import android.app.AlertDialog;

import com.galdetix.android.maps.MapView;
import com.galdetix.comms.k;
import com.galdetix.comms.p;
import com.galdetix.comms.q;

public class ao {

    /** Told which server the user picked. */
    public interface a {
        void a(p server);
    }

    private final MapView mapView;

    public ao(MapView mapView) {
        this.mapView = mapView;
    }

    /** Shows the enabled servers of the host's list; the pick goes to the callback. */
    public void a(String title, final a callback) {
        final p[] servers = q.a().c();
        String[] names = new String[servers.length];
        for (int i = 0; i < servers.length; i++)
            names[i] = servers[i].k();
        new AlertDialog.Builder(mapView.getContext())
                .setTitle(title)
                .setItems(names, (dialog, which) -> callback.a(servers[which]))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Description of the server with this connect string, else the connect string. */
    public static String a(String connectString) {
        p server = connectString != null ? q.a().b(connectString) : null;
        return server != null ? server.k() : connectString;
    }

    public static String a(k endpoint) {
        return endpoint != null ? a(endpoint.toString()) : null;
    }
}
