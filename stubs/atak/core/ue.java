// Stand-in for the host map application (not part of the plug-in): video connection serialization (CoT and XML).
package atak.core;

import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import gov.tak.api.video.ConnectionEntry;
import gov.tak.api.video.a;

public class ue {

    /** @return a video ("b-i-v") CoT event describing the connection */
    public static CotEvent f(ConnectionEntry entry) {
        CotEvent event = new CotEvent();
        event.setUID(entry.getUID());
        event.setType("b-i-v");
        event.setHow("m-g");
        CoordinatedTime now = new CoordinatedTime();
        event.setTime(now);
        event.setStart(now);
        event.setStale(new CoordinatedTime(now.getMilliseconds() + 24L * 3600_000L));
        event.setPoint(GeoPoint.ZERO_POINT);
        CotDetail detail = new CotDetail("detail");
        CotDetail video = new CotDetail("__video");
        video.addChild(toDetail(entry));
        detail.addChild(video);
        event.setDetail(detail);
        return event;
    }

    /**
     * @param entry connection
     * @param parent element to wrap the entry in, or null for the entry alone
     * @return the connection as XML
     */
    public static String d(ConnectionEntry entry, String parent) {
        String xml = toDetail(entry).toString();
        return parent == null ? xml : "<" + parent + ">" + xml + "</" + parent + ">";
    }

    private static CotDetail toDetail(ConnectionEntry entry) {
        CotDetail d = new CotDetail("ConnectionEntry");
        d.setAttribute("uid", entry.getUID());
        d.setAttribute("alias", entry.g());
        d.setAttribute("protocol", ConnectionEntry.w(entry).split(":", 2)[0]);
        d.setAttribute("address", entry.getAddress());
        d.setAttribute("port", String.valueOf(entry.getPort()));
        d.setAttribute("path", entry.o());
        return d;
    }

    /** @return the connection a video event's "__video" detail describes; null if none */
    static ConnectionEntry fromEvent(CotEvent event) {
        CotDetail d = event.findDetail("ConnectionEntry");
        if (d == null)
            return null;
        int port;
        try {
            port = Integer.parseInt(d.getAttribute("port"));
        } catch (RuntimeException e) {
            port = -1;
        }
        ConnectionEntry entry = new ConnectionEntry(d.getAttribute("alias"),
                d.getAttribute("address"), port, -1, d.getAttribute("path"),
                a.b.a(d.getAttribute("protocol")), 5000, 5000, -1, null, a.c.valueOf("EXTERNAL"));
        entry.S(d.getAttribute("uid") != null ? d.getAttribute("uid") : event.getUID());
        return entry;
    }
}
