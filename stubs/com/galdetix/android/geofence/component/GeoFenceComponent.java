// Stand-in for the host map application (not part of the plug-in): the geofence map component.
package com.galdetix.android.geofence.component;

import atak.core.dt;

public class GeoFenceComponent {

    private static final GeoFenceComponent INSTANCE = new GeoFenceComponent();

    private final dt manager = new dt();

    public static GeoFenceComponent a() {
        return INSTANCE;
    }

    /** @return the geofence manager */
    public dt f() {
        return manager;
    }
}
