// Stand-in for the host map application (not part of the plug-in): imports video CoT events as connections (into the video list).
package atak.core;

import android.os.Bundle;

import com.galdetix.android.maps.MapView;
import com.galdetix.comms.CommsMapComponent;
import com.galdetix.coremap.cot.event.CotEvent;

public class tu {

    public tu(MapView mapView, tv helper) {
    }

    public CommsMapComponent.d a(CotEvent event, Bundle extras) {
        gov.tak.api.video.ConnectionEntry entry = ue.fromEvent(event);
        if (entry == null)
            return CommsMapComponent.d.b;
        ud.a().l(entry);
        return CommsMapComponent.d.a;
    }
}
