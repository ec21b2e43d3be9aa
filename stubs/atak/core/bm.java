// Stand-in for the host map application (not part of the plug-in): handler for CoT events of given types.
package atak.core;

import android.os.Bundle;

import com.galdetix.android.maps.MapView;
import com.galdetix.comms.CommsMapComponent;
import com.galdetix.coremap.cot.event.CotEvent;

import java.util.Arrays;
import java.util.List;

public class bm {

    protected final MapView mapView;
    private final List<String> types;

    public bm(MapView mapView, String[] types) {
        this.mapView = mapView;
        this.types = Arrays.asList(types);
    }

    boolean handles(String type) {
        return types.contains(type);
    }

    /** @return success for an event of a handled type, failure otherwise */
    public CommsMapComponent.d a(CotEvent event, Bundle extras) {
        return types.contains(event.getType()) ? CommsMapComponent.d.a
                : CommsMapComponent.d.d;
    }
}
