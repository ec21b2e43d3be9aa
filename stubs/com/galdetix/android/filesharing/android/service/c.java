// Stand-in for the host map application (not part of the plug-in): the host's record of data package files it sent and received.
package com.galdetix.android.filesharing.android.service;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class c {

    /** Kind of record. */
    public enum a {
        a, // sent
        b // received
    }

    private static final c INSTANCE = new c();

    private final Map<a, List<AndroidFileInfo>> files = new EnumMap<>(a.class);

    public static c a() {
        return INSTANCE;
    }

    public synchronized void add(a kind, AndroidFileInfo info) {
        files.computeIfAbsent(kind, k -> new ArrayList<>()).add(info);
    }

    /** A copy of the records of this kind. */
    public synchronized List<AndroidFileInfo> a(a kind) {
        List<AndroidFileInfo> list = files.get(kind);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }
}
