// Stand-in for the host map application (not part of the plug-in): a geofence on a map item.
package atak.core;

import com.galdetix.android.maps.am;

public class du {

    private final am item;

    public du(am item) {
        this.item = item;
    }

    /** @return the geofence's map item */
    public am g() {
        return item;
    }

    /** @return UID of the geofence */
    public String f() {
        return item.getUID();
    }
}
