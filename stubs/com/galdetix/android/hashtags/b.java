// Stand-in for the host map application (not part of the plug-in): registry of the hashtags of the things that carry them.
package com.galdetix.android.hashtags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class b {

    private static final b INSTANCE = new b();

    private final Map<a, List<String>> tags = new LinkedHashMap<>();

    public static b a() {
        return INSTANCE;
    }

    /** Registers the item with these hashtags, replacing earlier ones. */
    public synchronized void a(a item, Collection<String> hashtags) {
        tags.put(item, hashtags != null ? new ArrayList<>(hashtags) : new ArrayList<>());
    }

    public synchronized void b(a item) {
        tags.remove(item);
    }
}
