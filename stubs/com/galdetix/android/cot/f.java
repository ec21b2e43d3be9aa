// Stand-in for the host map application (not part of the plug-in): describes CoT events for messages.
package com.galdetix.android.cot;

import com.galdetix.coremap.cot.event.CotEvent;

public final class f {

    private f() {
    }

    /** @return a short description of the event */
    public static String a(CotEvent event) {
        return event == null ? "" : event.getType() + " " + event.getUID();
    }
}
