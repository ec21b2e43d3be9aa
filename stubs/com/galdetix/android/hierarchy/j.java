// Stand-in for the host map application (not part of the plug-in): the handlers of hierarchy list selections, one per overlay class.
package com.galdetix.android.hierarchy;

import java.util.HashMap;
import java.util.Map;

public final class j {

    private static final Map<Class<?>, Object> handlers = new HashMap<>();

    private j() {
    }

    public static synchronized void a(Class<?> overlay, Object handler) {
        handlers.put(overlay, handler);
    }

    public static synchronized void a(Class<?> overlay) {
        handlers.remove(overlay);
    }
}
