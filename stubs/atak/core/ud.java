// Stand-in for the host map application (not part of the plug-in): registry of video connections.
package atak.core;

import gov.tak.api.video.ConnectionEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ud {

    private static final ud INSTANCE = new ud();

    private final Map<String, ConnectionEntry> entries = new LinkedHashMap<>();
    private final List<J6.a> listeners = new CopyOnWriteArrayList<>();

    public static ud a() {
        return INSTANCE;
    }

    public void j(J6.a l) {
        listeners.add(l);
    }

    public void k(J6.a l) {
        listeners.remove(l);
    }

    /**
     * @param uid connection UID, or null for all
     * @param includeRemote unused here: every entry is local
     * @return copy of the matching connections
     */
    public synchronized List<ConnectionEntry> h(String uid, boolean includeRemote) {
        List<ConnectionEntry> r = new ArrayList<>();
        for (ConnectionEntry e : entries.values()) {
            if (uid == null || uid.equals(e.getUID()))
                r.add(e);
        }
        return r;
    }

    public synchronized ConnectionEntry e(String uid) {
        return entries.get(uid);
    }

    /** Add or replace a connection and tell the listeners */
    public void l(ConnectionEntry entry) {
        synchronized (this) {
            entries.put(entry.getUID(), entry);
        }
        for (J6.a l : listeners)
            l.b(entry);
    }
}
