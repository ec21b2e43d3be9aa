// Stand-in for the host map application (not part of the plug-in): imports a CoT event onto the map.
package com.galdetix.android.importexport;

import android.os.Bundle;

import atak.core.an;
import atak.core.ao;
import atak.core.du;

import com.galdetix.android.geofence.component.GeoFenceComponent;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ak;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ar;
import com.galdetix.android.maps.ay;
import com.galdetix.comms.CommsMapComponent;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.maps.coords.GeoPointMetaData;

public class u {

    /** Group of the map that imported items go to. */
    static final String GROUP = "Imported";

    /**
     * Creates the event's map item, or updates the one with its uid (an item of another type
     * is replaced): "a-" types become markers, others point items. The contact callsign becomes
     * the title, a group role the "atakRoleType", then each registered detail handler reads its
     * detail; a "__geofence" detail (radius in meters as "boundingSphere") makes the item a
     * monitored geofence. Deferred (c) while there is no map.
     */
    public static CommsMapComponent.d a(CotEvent event, Bundle extras) {
        if (event == null || !event.isValid())
            return CommsMapComponent.d.b;
        // A handler registered for the type (e.g. video connections) takes the event first
        if (atak.core.bn.a().a(event, extras) == CommsMapComponent.d.a)
            return CommsMapComponent.d.a;
        MapView mapView = MapView.getMapView();
        if (mapView == null)
            return CommsMapComponent.d.c;
        am item = mapView.getRootGroup().b(event.getUID());
        if (item != null && !event.getType().equals(item.getType())) {
            item.removeFromGroup();
            item = null;
        }
        if (item == null) {
            item = event.getType().startsWith("a-") ? new ar(event.getUID(), event.getType())
                    : new ay(event.getUID(), event.getType());
            if (extras != null && extras.getString("serverFrom") != null)
                item.setMetaString("serverFrom", extras.getString("serverFrom"));
            group(mapView).addItem(item);
        }
        if (item instanceof ay)
            ((ay) item).a(GeoPointMetaData.wrap(event.getGeoPoint()));
        CotDetail detail = event.getDetail();
        CotDetail contact = detail != null ? detail.getFirstChildByName(0, "contact") : null;
        if (contact != null && contact.getAttribute("callsign") != null)
            item.setTitle(contact.getAttribute("callsign"));
        CotDetail group = detail != null ? detail.getFirstChildByName(0, "__group") : null;
        if (group != null && group.getAttribute("role") != null)
            item.setMetaString("atakRoleType", group.getAttribute("role"));
        if (detail != null)
            for (an h : ao.a().getHandlers()) {
                CotDetail d = detail.getFirstChildByName(0, h.getDetailName());
                if (d != null)
                    h.b(item, event, d);
            }
        CotDetail fence = detail != null ? detail.getFirstChildByName(0, "__geofence") : null;
        if (fence != null && item instanceof ay)
            GeoFenceComponent.a().f().monitor(new du(item),
                    Double.parseDouble(fence.getAttribute("boundingSphere")));
        return CommsMapComponent.d.a;
    }

    private static ak group(MapView mapView) {
        ak root = mapView.getRootGroup();
        for (ak g : root.h())
            if (GROUP.equals(g.g()))
                return g;
        return root.addGroup(GROUP);
    }
}
