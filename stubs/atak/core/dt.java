// Stand-in for the host map application (not part of the plug-in): geofence manager and its listeners.
package atak.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class dt {

    /** Geofence events */
    public interface d {

        /** A geofence stopped being monitored */
        void a(du geofence);

        /** A geofence was breached */
        void b(du geofence);

        /** A geofence's mission was removed */
        void b(String uid);
    }

    private final List<d> listeners = new CopyOnWriteArrayList<>();
    private final dk breaches = new dk();

    public void a(d l) {
        listeners.add(l);
    }

    public void b(d l) {
        listeners.remove(l);
    }

    /** @return the breach record */
    public dk b() {
        return breaches;
    }
}
