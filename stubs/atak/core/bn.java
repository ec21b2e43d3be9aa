// Stand-in for the host map application (not part of the plug-in): registry of CoT event type handlers.
package atak.core;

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
}
