// Stand-in for the host map application (not part of the plug-in): the contact list, keeping every contact by uid under one root group.
package com.galdetix.android.contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class n {

    private static final n INSTANCE = new n();

    private final Map<String, c> contacts = new LinkedHashMap<>();
    private final s root = new s("RootContactGroup", "Contacts");

    public static n a() {
        return INSTANCE;
    }

    /** Adds or replaces the contact with its uid. */
    public void b(c contact) {
        c old;
        synchronized (this) {
            old = contacts.put(contact.getUID(), contact);
        }
        if (old != null && old != contact)
            root.d(Collections.singletonList(old));
        root.c(Collections.singletonList(contact));
    }

    public synchronized c b(String uid) {
        return contacts.get(uid);
    }

    public void c(c contact) {
        synchronized (this) {
            if (contacts.get(contact.getUID()) == contact)
                contacts.remove(contact.getUID());
        }
        root.d(Collections.singletonList(contact));
    }

    /** Removes the contact with this uid. */
    public void a(String uid) {
        c contact = b(uid);
        if (contact != null)
            c(contact);
    }

    public synchronized List<c> c() {
        return new ArrayList<>(contacts.values());
    }

    /** The root group. */
    public s b() {
        return root;
    }
}
