// Stand-in for the host map application (not part of the plug-in): delivers map events to the listeners registered per event type.
package com.galdetix.android.maps;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapEventDispatcher {

    public interface MapEventDispatchListener {
        void onMapEvent(MapEvent event);
    }

    private Map<String, List<MapEventDispatchListener>> listeners = new HashMap<>();
    private final Deque<Map<String, List<MapEventDispatchListener>>> saved = new ArrayDeque<>();

    /** Adds a listener for one event type. */
    public synchronized void c(String type, MapEventDispatchListener l) {
        List<MapEventDispatchListener> list = listeners.get(type);
        if (list == null)
            listeners.put(type, list = new ArrayList<>());
        if (!list.contains(l))
            list.add(l);
    }

    /** Removes a listener for one event type. */
    public synchronized void d(String type, MapEventDispatchListener l) {
        List<MapEventDispatchListener> list = listeners.get(type);
        if (list != null)
            list.remove(l);
    }

    /** Saves the current listeners so {@link #b()} can restore them. */
    public synchronized void a() {
        Map<String, List<MapEventDispatchListener>> copy = new HashMap<>();
        for (Map.Entry<String, List<MapEventDispatchListener>> e : listeners.entrySet())
            copy.put(e.getKey(), new ArrayList<>(e.getValue()));
        saved.push(copy);
    }

    /** Clears the listeners of user interaction events. */
    public synchronized void a(boolean all) {
        listeners.clear();
    }

    /** Clears all listeners. */
    public synchronized void c() {
        listeners.clear();
    }

    /** Restores the listeners saved by {@link #a()}. */
    public synchronized void b() {
        if (!saved.isEmpty())
            listeners = saved.pop();
    }

    public void dispatch(ai event) {
        List<MapEventDispatchListener> list;
        synchronized (this) {
            List<MapEventDispatchListener> l = listeners.get(event.a());
            if (l == null)
                return;
            list = new ArrayList<>(l);
        }
        for (MapEventDispatchListener l : list)
            l.onMapEvent(event);
    }
}
