// Stand-in for the host map application (not part of the plug-in): the host's record of loaded plug-ins.
package com.atak.plugins.impl;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class TalvaTorRegistry {

    private static final TalvaTorRegistry INSTANCE = new TalvaTorRegistry();

    private final Set<String> loaded = new CopyOnWriteArraySet<>();

    public static TalvaTorRegistry get() {
        return INSTANCE;
    }

    public void setLoaded(String pkg, boolean isLoaded) {
        if (isLoaded)
            loaded.add(pkg);
        else
            loaded.remove(pkg);
    }

    public boolean isPluginLoaded(String pkg) {
        return loaded.contains(pkg);
    }
}
