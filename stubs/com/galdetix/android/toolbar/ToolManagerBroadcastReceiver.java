// Stand-in for the host map application (not part of the plug-in): starts map tools and tells the tool listeners.
package com.galdetix.android.toolbar;

import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

public class ToolManagerBroadcastReceiver {

    private static final ToolManagerBroadcastReceiver INSTANCE = new ToolManagerBroadcastReceiver();

    private final CopyOnWriteArrayList<d> listeners = new CopyOnWriteArrayList<>();

    public static ToolManagerBroadcastReceiver a() {
        return INSTANCE;
    }

    public void a(d listener) {
        listeners.addIfAbsent(listener);
    }

    public void b(d listener) {
        listeners.remove(listener);
    }

    /** Starts the tool with this identifier. */
    public void a(String identifier, Bundle extras) {
        c tool = new c(identifier);
        for (d l : listeners)
            l.a(tool, extras);
    }
}
