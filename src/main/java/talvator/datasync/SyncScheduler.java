/*
 * Receives comms output events as Bundles and logs them for its OfflinePublisher owner. register
 * and unregister pass this object to the comms component. b reads the "connected" flag and, when
 * it is true, resolves "connectString" to a server and logs that server as reconnected.
 */
package talvator.datasync;

import android.os.Bundle;

import com.galdetix.comms.CommsMapComponent;
import com.galdetix.coremap.log.Log;

/**
 * Listen for server connect (CoT stream open) events
 */
class SyncScheduler implements com.galdetix.comms.g.d {

    private static final String TAG = "OfflineServerListener";

    private final OfflinePublisher owner;

    SyncScheduler(OfflinePublisher owner) {
        this.owner = owner;
    }

    void unregister() {
        CommsMapComponent.c().b(this);
    }

    void register() {
        CommsMapComponent.c().a(this);
    }

    @Override
    public void a(Bundle bundle) {
        Log.d(TAG, "onCotOutputRemoved(" + bundle + ")");
    }

    @Override
    public void b(Bundle bundle) {

        Log.d(TAG, "onCotOutputUpdated(" + bundle + ")");

        final boolean connected = bundle.getBoolean("connected");
        // A Bundle without "connected" reads as false, so nothing beyond the first log line
        // happens.
        if (connected) {

            com.galdetix.comms.k server = com.galdetix.comms.k
                    .b(bundle.getString("connectString"));

            // If the connect string does not resolve to a server, no reconnect line is logged.
            if (server != null) {
                Log.d(TAG, "Server "
                        + DataSyncUtils.formatServer(server)
                        + " reconnected.");
            }
        }
    }
}
