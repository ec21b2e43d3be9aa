// Stand-in for the host map application (not part of the plug-in): a single contact with its connectors.
package com.galdetix.android.contact;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class t extends c {

    private final List<v> connectors = new ArrayList<>();

    public t(String name, String uid) {
        super(name, uid);
    }

    public t(String name) {
        this(name, UUID.randomUUID().toString());
    }

    /** Adds a connector, replacing the one with the same action. */
    public synchronized void a(v connector) {
        connectors.removeIf(o -> o.getAction().equals(connector.getAction()));
        connectors.add(connector);
    }

    /** The first connector of the type; null if none. */
    public synchronized v g(String type) {
        for (v connector : connectors)
            if (connector.getType().equals(type))
                return connector;
        return null;
    }

    public synchronized List<v> getConnectors() {
        return new ArrayList<>(connectors);
    }

    /** Presence through the connector: 1 reachable, 0 not. */
    public int b(v connector) {
        return connector != null ? 1 : 0;
    }

    @Override
    protected void refreshImpl() {
    }
}
