// Stand-in for the host map application (not part of the plug-in): record of geofence breaches.
package atak.core;

import com.galdetix.android.maps.ay;

import java.util.ArrayList;
import java.util.List;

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

    /** @return the breaches of the geofence; none are recorded without a location source */
    public List<a> a(String geofenceUid) {
        return new ArrayList<>();
    }
}
