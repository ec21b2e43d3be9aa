// Stand-in for the host map application (not part of the plug-in): a named client of the host's CoT streams, handing incoming events to its listener.
package com.galdetix.comms;

import android.content.Context;

import com.galdetix.comms.g.b;

public class h {

    private final String name;
    private final b listener;

    /** {@code allEvents}: also events the host itself handles (it handles none here). */
    public h(Context context, String name, b listener, boolean allEvents) {
        this.name = name;
        this.listener = listener;
        if (listener != null)
            CommsMapComponent.getInstance().a(listener);
    }

    /** Connect string of the first connected server, or null. */
    public String r() {
        for (p s : q.a().e())
            if (s.o())
                return s.a();
        return null;
    }

    public void dispose() {
        if (listener != null)
            CommsMapComponent.getInstance().b(listener);
    }

    @Override
    public String toString() {
        return name;
    }
}
