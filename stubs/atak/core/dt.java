// Stand-in for the host map application (not part of the plug-in): geofence manager and its listeners.
package atak.core;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ak;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ay;
import com.galdetix.coremap.maps.coords.GeoCalculations;
import com.galdetix.coremap.maps.coords.GeoPoint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
    /** Monitored fences by UID, with their radius in meters and the UIDs of the items inside */
    private final Map<String, du> fences = new LinkedHashMap<>();
    private final Map<String, Double> radius = new LinkedHashMap<>();
    private final Map<String, Set<String>> inside = new LinkedHashMap<>();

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

    /** Monitors a fence: the items within the radius (meters) of its item are inside. */
    public synchronized void monitor(du fence, double meters) {
        fences.put(fence.f(), fence);
        radius.put(fence.f(), meters);
        if (!inside.containsKey(fence.f()))
            inside.put(fence.f(), new HashSet<String>());
    }

    /**
     * Checks the positions of this device and of the map's point items against the fences,
     * records who crossed each one and tells the listeners of each fence breached.
     */
    public void check(MapView view) {
        List<ay> items = new ArrayList<>();
        items.add(view.getSelfMarker());
        collect(view.getRootGroup(), items);
        List<du> breached = new ArrayList<>();
        synchronized (this) {
            for (du fence : fences.values()) {
                // Fences of items no longer on this map stay quiet
                if (view.getRootGroup().b(fence.f()) != fence.g())
                    continue;
                GeoPoint center = ((ay) fence.g()).getPoint();
                Set<String> in = inside.get(fence.f());
                List<dk.a> crossed = new ArrayList<>();
                for (ay item : items) {
                    GeoPoint p = item.getPoint();
                    boolean now = p != null && item != fence.g()
                            && GeoCalculations.distanceTo(center, p) <= radius.get(fence.f());
                    if (now != in.contains(item.getUID())) {
                        if (now)
                            in.add(item.getUID());
                        else
                            in.remove(item.getUID());
                        crossed.add(new dk.a(item, now));
                    }
                }
                if (!crossed.isEmpty()) {
                    breaches.record(fence.f(), crossed);
                    breached.add(fence);
                }
            }
        }
        for (du fence : breached)
            for (d l : listeners)
                l.b(fence);
    }

    private static void collect(ak group, List<ay> items) {
        for (am item : group.j())
            if (item instanceof ay)
                items.add((ay) item);
        for (ak g : group.h())
            collect(g, items);
    }
}
