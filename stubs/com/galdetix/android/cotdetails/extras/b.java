// Stand-in for the host map application (not part of the plug-in): the registry of extra details content.
package com.galdetix.android.cotdetails.extras;

import android.view.View;

import com.galdetix.android.maps.am;

import java.util.ArrayList;
import java.util.List;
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

    /** The extra sections the item's details show, in the order the providers registered. */
    public List<View> getViews(am item) {
        List<View> views = new ArrayList<>();
        for (c p : providers) {
            View v = p.a(item, null);
            if (v != null)
                views.add(v);
        }
        return views;
    }
}
