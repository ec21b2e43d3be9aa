// Stand-in for the host map application (not part of the plug-in): the CoT map component and its contact handler registry.
package com.galdetix.android.cot;

import com.galdetix.android.contact.e;

import java.util.concurrent.CopyOnWriteArrayList;

public class CotMapComponent {

    /** The handlers that act on contacts. */
    public static class ContactHandlers {

        private final CopyOnWriteArrayList<e.b> handlers = new CopyOnWriteArrayList<>();

        public void a(e.b handler) {
            handlers.addIfAbsent(handler);
        }

        public void b(e.b handler) {
            handlers.remove(handler);
        }
    }

    private static final CotMapComponent INSTANCE = new CotMapComponent();

    private final ContactHandlers contactHandlers = new ContactHandlers();

    public static CotMapComponent c() {
        return INSTANCE;
    }

    public ContactHandlers d() {
        return contactHandlers;
    }
}
