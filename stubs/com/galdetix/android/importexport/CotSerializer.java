// Stand-in for the host map application (not part of the plug-in): turns a map item into its CoT event.
package com.galdetix.android.importexport;

import atak.core.an;
import atak.core.ao;

import com.galdetix.android.maps.MapItem;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ay;
import com.galdetix.android.maps.be;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.GeoPointMetaData;
import com.galdetix.coremap.maps.time.CoordinatedTime;

public class CotSerializer {

    private static final long STALE_MS = 24L * 60 * 60 * 1000;

    /**
     * The event carries the item's uid, type, point (a shape's centre) and title as the contact
     * callsign; each registered detail handler then adds its detail. Null for a null item.
     */
    public static CotEvent toCotEvent(MapItem item) {
        if (item == null)
            return null;
        CotEvent event = new CotEvent();
        event.setUID(item.getUID());
        event.setType(item.getType());
        event.setHow("h-g-i-g-o");
        long now = CoordinatedTime.currentTimeMillis();
        event.setTime(new CoordinatedTime(now));
        event.setStart(new CoordinatedTime(now));
        event.setStale(new CoordinatedTime(now + STALE_MS));
        GeoPoint point = null;
        if (item instanceof ay) {
            point = ((ay) item).getPoint();
        } else if (item instanceof be) {
            GeoPointMetaData c = ((be) item).getCenter();
            point = c != null ? c.get() : null;
        }
        event.setPoint(point != null ? point : GeoPoint.ZERO_POINT);
        CotDetail detail = new CotDetail("detail");
        if (item.getTitle() != null) {
            CotDetail contact = new CotDetail("contact");
            contact.setAttribute("callsign", item.getTitle());
            detail.addChild(contact);
        }
        event.setDetail(detail);
        if (item instanceof am)
            for (an h : ao.a().getHandlers())
                h.a((am) item, event, detail);
        return event;
    }
}
