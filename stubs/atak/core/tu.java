// Stand-in for the host map application (not part of the plug-in): imports video CoT events as connections.
package atak.core;

import android.os.Bundle;

import com.galdetix.android.maps.MapView;
import com.galdetix.comms.CommsMapComponent;
import com.galdetix.coremap.cot.event.CotEvent;

public class tu {

    public tu(MapView mapView, tv helper) {
    }

    public CommsMapComponent.d a(CotEvent event, Bundle extras) {
        return CommsMapComponent.d.a;
    }
}
