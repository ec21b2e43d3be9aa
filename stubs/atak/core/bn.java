// Stand-in for the host map application (not part of the plug-in): registry of CoT event type handlers.
package atak.core;

import android.os.Bundle;

import com.galdetix.comms.CommsMapComponent;
import com.galdetix.coremap.cot.event.CotEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class bn {

    private static final bn INSTANCE = new bn();

    private final List<bm> handlers = new CopyOnWriteArrayList<>();

    public static bn a() {
        return INSTANCE;
    }

    public void a(bm handler) {
        if (!handlers.contains(handler))
            handlers.add(handler);
    }

    public void b(bm handler) {
        handlers.remove(handler);
    }

    /** Hands a received event to the handlers of its type; a (success) if one of them took it. */
    public CommsMapComponent.d a(CotEvent event, Bundle extras) {
        CommsMapComponent.d result = CommsMapComponent.d.d;
        for (bm h : handlers)
            if (h.handles(event.getType()) && h.a(event, extras) == CommsMapComponent.d.a)
                result = CommsMapComponent.d.a;
        return result;
    }
}
