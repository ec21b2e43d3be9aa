// Stand-in for the host map application (not part of the plug-in): record of geofence breaches.
package atak.core;

import com.galdetix.android.maps.ay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class dk {

    /** One item entering or leaving a geofence */
    public static class a {

        private final ay item;
        private final boolean entered;

        public a(ay item, boolean entered) {
            this.item = item;
            this.entered = entered;
        }

        /** @return the item that crossed the geofence */
        public ay a() {
            return item;
        }

        /** @return true for entering, false for leaving */
        public boolean d() {
            return entered;
        }
    }

    private final Map<String, List<a>> last = new HashMap<>();

    synchronized void record(String geofenceUid, List<a> crossed) {
        last.put(geofenceUid, new ArrayList<>(crossed));
    }

    /** @return the crossings of the geofence's last breach */
    public synchronized List<a> a(String geofenceUid) {
        List<a> crossed = last.get(geofenceUid);
        return crossed != null ? new ArrayList<>(crossed) : new ArrayList<a>();
    }
}
