// Stand-in for the host map application (not part of the plug-in): a CoT event, parsed from and written as CoT XML.
package com.galdetix.coremap.cot.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

public class CotEvent implements Parcelable {

    private static final String UNKNOWN = "9999999.0";

    private String uid;
    private String type;
    private String how;
    private String version = "2.0";
    private CoordinatedTime time, start, stale;
    private GeoPoint point;
    private String ce = UNKNOWN, le = UNKNOWN;
    private CotDetail detail = new CotDetail("detail");
    private final Map<String, String> otherAttributes = new LinkedHashMap<>();

    public CotEvent() {
    }

    /** Parses one CoT event; null when the text is not one. */
    public static CotEvent parse(String xml) {
        if (xml == null)
            return null;
        try {
            XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
            p.setInput(new StringReader(xml));
            CotEvent ev = null;
            Deque<CotDetail> open = new ArrayDeque<>();
            for (int t = p.next(); t != XmlPullParser.END_DOCUMENT; t = p.next()) {
                if (t == XmlPullParser.START_TAG) {
                    String name = p.getName();
                    if (ev == null) {
                        if (!name.equals("event"))
                            return null;
                        ev = new CotEvent();
                        ev.readEventAttributes(p);
                    } else if (open.isEmpty() && name.equals("point")) {
                        ev.readPoint(p);
                    } else if (open.isEmpty() && name.equals("detail")) {
                        ev.detail = new CotDetail("detail");
                        copyAttributes(p, ev.detail);
                        open.push(ev.detail);
                    } else if (!open.isEmpty()) {
                        CotDetail d = new CotDetail(name);
                        copyAttributes(p, d);
                        open.peek().addChild(d);
                        open.push(d);
                    }
                } else if (t == XmlPullParser.END_TAG) {
                    if (!open.isEmpty())
                        open.pop();
                } else if (t == XmlPullParser.TEXT && !open.isEmpty()) {
                    String text = p.getText();
                    CotDetail d = open.peek();
                    if (!text.trim().isEmpty())
                        d.setInnerText(d.getInnerText() == null ? text : d.getInnerText() + text);
                }
            }
            return ev;
        } catch (Exception e) {
            return null;
        }
    }

    private static void copyAttributes(XmlPullParser p, CotDetail d) {
        for (int i = 0; i < p.getAttributeCount(); i++)
            d.setAttribute(p.getAttributeName(i), p.getAttributeValue(i));
    }

    private void readEventAttributes(XmlPullParser p) throws Exception {
        for (int i = 0; i < p.getAttributeCount(); i++) {
            String n = p.getAttributeName(i), v = p.getAttributeValue(i);
            switch (n) {
                case "uid": uid = v; break;
                case "type": type = v; break;
                case "how": how = v; break;
                case "version": version = v; break;
                case "time": time = CoordinatedTime.fromCot(v); break;
                case "start": start = CoordinatedTime.fromCot(v); break;
                case "stale": stale = CoordinatedTime.fromCot(v); break;
                default: otherAttributes.put(n, v);
            }
        }
    }

    private void readPoint(XmlPullParser p) {
        double hae = Double.parseDouble(attr(p, "hae", UNKNOWN));
        point = new GeoPoint(Double.parseDouble(attr(p, "lat", "0")),
                Double.parseDouble(attr(p, "lon", "0")),
                hae >= 9999999d ? GeoPoint.UNKNOWN : hae);
        ce = attr(p, "ce", UNKNOWN);
        le = attr(p, "le", UNKNOWN);
    }

    private static String attr(XmlPullParser p, String name, String def) {
        String v = p.getAttributeValue(null, name);
        return v == null ? def : v;
    }

    public boolean isValid() {
        return uid != null && !uid.isEmpty() && type != null && !type.isEmpty()
                && time != null && start != null && stale != null && point != null;
    }

    public String getUID() {
        return uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setHow(String how) {
        this.how = how;
    }

    public CoordinatedTime getTime() {
        return time;
    }

    public void setTime(CoordinatedTime time) {
        this.time = time;
    }

    public CoordinatedTime getStart() {
        return start;
    }

    public void setStart(CoordinatedTime start) {
        this.start = start;
    }

    public CoordinatedTime getStale() {
        return stale;
    }

    public void setStale(CoordinatedTime stale) {
        this.stale = stale;
    }

    public GeoPoint getGeoPoint() {
        return point;
    }

    public void setPoint(GeoPoint point) {
        this.point = point;
    }

    public CotDetail getDetail() {
        return detail;
    }

    public void setDetail(CotDetail detail) {
        this.detail = detail;
    }

    /** The first element of that name anywhere under the detail, or null. */
    public CotDetail findDetail(String name) {
        return detail == null ? null : detail.find(name);
    }

    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void attribute(StringBuilder sb, String name, Object value) {
        if (value != null)
            sb.append(' ').append(name).append("=\"").append(escape(value.toString())).append('"');
    }

    /** The event as CoT XML. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><event");
        attribute(sb, "version", version);
        attribute(sb, "uid", uid);
        attribute(sb, "type", type);
        attribute(sb, "time", time);
        attribute(sb, "start", start);
        attribute(sb, "stale", stale);
        attribute(sb, "how", how);
        for (Map.Entry<String, String> e : otherAttributes.entrySet())
            attribute(sb, e.getKey(), e.getValue());
        sb.append('>');
        if (point != null) {
            sb.append("<point");
            attribute(sb, "lat", point.getLatitude());
            attribute(sb, "lon", point.getLongitude());
            attribute(sb, "hae", GeoPoint.isAltitudeValid(point.getAltitude())
                    ? String.valueOf(point.getAltitude()) : UNKNOWN);
            attribute(sb, "ce", ce);
            attribute(sb, "le", le);
            sb.append("/>");
        }
        if (detail != null)
            detail.write(sb);
        return sb.append("</event>").toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toString());
    }

    public static final Creator<CotEvent> CREATOR = new Creator<CotEvent>() {
        @Override
        public CotEvent createFromParcel(Parcel source) {
            return parse(source.readString());
        }

        @Override
        public CotEvent[] newArray(int size) {
            return new CotEvent[size];
        }
    };
}
