// Stand-in for the host map application (not part of the plug-in): registry of CoT detail handlers.
package atak.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ao {

    private static final ao INSTANCE = new ao();

    private final List<an> handlers = new CopyOnWriteArrayList<>();

    public static ao a() {
        return INSTANCE;
    }

    public void a(an handler) {
        if (!handlers.contains(handler))
            handlers.add(handler);
    }

    public void b(an handler) {
        handlers.remove(handler);
    }

    /** The registered handlers, used by the host's CoT import and export. */
    public List<an> getHandlers() {
        return handlers;
    }
}
