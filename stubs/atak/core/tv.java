// Stand-in for the host map application (not part of the plug-in): video alias helper.
package atak.core;

import com.galdetix.android.maps.MapView;

public class tv {

    public tv(MapView mapView) {
    }

    public void dispose() {
    }
}
