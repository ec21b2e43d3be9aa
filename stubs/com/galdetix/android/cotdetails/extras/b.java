// Stand-in for the host map application (not part of the plug-in): the registry of extra details content.
package com.galdetix.android.cotdetails.extras;

import java.util.concurrent.CopyOnWriteArrayList;

public class b {

    private static final b INSTANCE = new b();

    private final CopyOnWriteArrayList<c> providers = new CopyOnWriteArrayList<>();

    public static b a() {
        return INSTANCE;
    }

    public void a(c provider) {
        providers.addIfAbsent(provider);
    }

    public void c(c provider) {
        providers.remove(provider);
    }
}
