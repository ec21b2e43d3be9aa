/*
 * Reduces a CoT event to the parts that decide whether two events carry the same data, so that two
 * CotEventData objects can be compared with equals. The constructor reads the event's point, type,
 * a display name, an icon color, an icon URI and remarks from the detail tree. It also flattens
 * every element and attribute not in IGNORED_KEYS into a key/value map. fromMapItem and
 * fromConnection build the event first; for items wrapped in RouteCopy or ShapeCopy, a point
 * checksum computed from the source item then replaces the one the constructor produced. equals
 * checks the fields in a fixed order and logs the first difference it finds.
 */
package talvator.datasync;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import atak.core.ue;

import com.galdetix.android.maps.am;
import com.galdetix.android.maps.av;
import com.galdetix.coremap.cot.event.CotAttribute;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.locale.LocaleUtil;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.GeoPointMetaData;

import gov.tak.api.video.ConnectionEntry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.zip.Adler32;

/**
 * Extracted elements of a CoT event, used to determine whether two CoT events
 * represent the same data.
 */
public class CotEventData {

    private static final String TAG = "CotEventData";

    /**
     * Names skipped while collecting details: a bare entry matches an element name at any depth,
     * while an entry containing "->" matches a full attribute key, which includes any parent path.
     */
    private static final Set<String> IGNORED_KEYS = new HashSet<>();
    static {
        IGNORED_KEYS.add("attachment_list");
        IGNORED_KEYS.add("link");
        IGNORED_KEYS.add("link->production_time");
        IGNORED_KEYS.add("rangeUnits->value");
        IGNORED_KEYS.add("bearingUnits->value");
        IGNORED_KEYS.add("northRef->value");
        IGNORED_KEYS.add("marti");
        IGNORED_KEYS.add("_flow-tags_");
    }

    public final String uid;
    public final String type;
    public final String name;
    public final GeoPoint point;
    /**
     * Adler-32 over point data; it keeps its initial value unless a route's links or a copy's
     * updateChecksum feed it.
     */
    public final ChecksumWriter pointsChecksum = new ChecksumWriter();
    public final String iconUri;
    /**
     * Stored with the alpha byte forced to 0xFF; see the end of the constructor.
     */
    public final int iconColor;
    public final String remarks;
    public final boolean valid;

    /**
     * Flattened detail tree: keys are slash-joined element paths with "->name" appended for
     * attributes, and elements without attributes map to an empty string.
     */
    private final Map<String, String> details = new HashMap<>();

    /**
     * Adler32 that feeds primitives as little-endian bytes through one reused eight-byte buffer,
     * so equal values add the same byte sequence.
     */
    private static class ChecksumWriter extends Adler32 {
        private final byte[] buffer = new byte[8];
        public void updateByte(byte value) {
            buffer[0] = value;
            update(buffer, 0, 1);
        }
        public void updateDouble(double value) {
            updateLong(Double.doubleToLongBits(value));
        }
        public void updateLong(long value) {
            for (int i = 0, shift = 0; i < 8; i++, shift += 8)
                buffer[i] = (byte) ((value >> shift) & 0xFF);
            update(buffer, 0, 8);
        }
        public void updateBoolean(boolean value) {
            updateByte((byte) (value ? 1 : 0));
        }
        /**
         * Adler32.update(int) normally adds only the low byte; this override adds all four bytes,
         * so hash codes passed in count in full.
         */
        @Override
        public void update(int value) {
            for (int i = 0, shift = 0; i < 4; i++, shift += 8)
                buffer[i] = (byte) ((value >> shift) & 0xFF);
            update(buffer, 0, 4);
        }
    }

    /**
     * Copy of a com.galdetix.android.routes.f item holding its title, color, UID, attributes and
     * at most its first point; the overridden getters delegate to the source, and updateChecksum
     * reads the source's full point list.
     */
    private static class RouteCopy extends com.galdetix.android.routes.f {

        private final com.galdetix.android.routes.f source;

        RouteCopy(com.galdetix.android.routes.f route) {
            super(DataSyncUtils.mapView, route.getTitle(), route.getColor(),
                  route.d(), route.getUID());
            GeoPointMetaData first = null;
            // Any exception from getPoint(0) is swallowed and the copy is then built with no
            // points.
            try {
                first = route.getPoint(0);
            } catch (Exception e) {
            }
            if (first != null)
                addPoint(first);
            this.source = route;
            putAll(route.getAttributes());
            d(route.g());
            k(route.m());
            a(route.d());
            a(route.e());
        }

        @Override
        public k i() {
            return source.i();
        }

        @Override
        public i j() {
            return source.j();
        }

        @Override
        public q l() {
            return source.l();
        }

        @Override
        public l n() {
            return source.n();
        }

        public void onPointsChanged() {
            // Intentionally ignores point changes
        }

        /**
         * Resets, then adds each point's hashCode in list order, so reordering points changes the
         * value; this is the same per-point hashing the constructor applies to route links.
         */
        void updateChecksum(ChecksumWriter crc) {
            crc.reset();
            for (GeoPoint gp : source.getPoints())
                crc.update(gp.hashCode());
        }
    }

    /**
     * Copy of an av item carrying its group, UID and attributes, plus a reference to the list
     * returned by c(), which updateChecksum walks.
     */
    private static class ShapeCopy extends av {

        private final List<com.galdetix.android.drawing.mapItems.c> strokeItems;

        ShapeCopy(av shape) {
            super(DataSyncUtils.mapView, shape.getGroup(), shape.getUID());
            this.strokeItems = shape.c();
            putAll(shape.getAttributes());
        }

        /**
         * For each item, in order: stroke color, stroke weight, whether a labels_on meta value
         * exists, then each point's hashCode; changing any of these, or the item order, changes
         * the checksum.
         */
        void updateChecksum(ChecksumWriter crc) {
            crc.reset();
            for (com.galdetix.android.drawing.mapItems.c c : strokeItems) {
                crc.update(c.getStrokeColor());
                crc.updateDouble(c.getStrokeWeight());
                crc.updateBoolean(c.hasMetaValue("labels_on"));
                for (GeoPoint pt : c.getPoints())
                    crc.update(pt.hashCode());
            }
        }
    }

    /**
     * NOTE: If you add or remove a field to/from this constructor, update the
     * {@link #equals} method accordingly
     */
    public CotEventData(CotEvent event) {
        String name = null;
        String remarks = null;
        String iconUri = null;
        int iconColor = -1;
        CotDetail detail = event.getDetail();
        String type = event.getType();
        // A placeholder keeps type non-null, so the type.equals calls below cannot fail on null.
        if (type == null)
            type = "no-defined-type";
        // Without a detail, name, remarks and icon URI stay null and the color stays -1.
        if (detail != null) {
            // Get callsign
            CotDetail contactDetail = detail.getFirstChildByName(0, "contact");
            // Later rules overwrite the name: the callsign comes first, then the connection alias
            // for b-i-v, the localized chat label for b-t-f, and a non-empty MEDEVAC title for
            // b-r-f-h-c.
            if (contactDetail != null)
                name = contactDetail.getAttribute("callsign");

            // Special case for Feed data
            CotDetail videoConn = detail.getFirstChildByName(0, "__video");
            if (videoConn != null && type.equals("b-i-v")) {
                CotDetail connChild = videoConn.getFirstChildByName(
                        0, "ConnectionEntry");
                if (connChild != null)
                    name = connChild.getAttribute("alias");
                // These children are collected here without a prefix and again under "__video/" by
                // the final collectDetails call, so they appear twice in details.
                collectDetails(videoConn);
            }

            // Special case for chat
            if (type.equals("b-t-f"))
                name = DataSyncUtils.getLocalizedString(AppResources.Strings.chat_message);

            // Special case for MEDEVAC
            if(type.equals("b-r-f-h-c")) {
                CotDetail medevac = detail.getFirstChildByName(0, "_medevac_");
                if(medevac != null) {
                    String title = medevac.getAttribute("title");
                    if(!FileSystemUtils.isEmpty(title))
                        name = title;
                }
            }

            // Get color
            Integer color = getColorAttr(detail, "color", "argb");
            // The first parsable value wins, checked in order: color/argb, color/value,
            // strokeColor/value, link_attr/color; a missing or non-numeric attribute falls through
            // to the next source.
            if (color == null)
                color = getColorAttr(detail, "color", "value");
            if (color == null)
                color = getColorAttr(detail, "strokeColor", "value");
            if (color == null)
                color = getColorAttr(detail, "link_attr", "color");
            if (color != null)
                iconColor = color;

            // Get url
            CotDetail userIcon = detail.getFirstChildByName(0, "usericon");
            String iconSetPath = userIcon != null ? userIcon.getAttribute("iconsetpath") : null;
            // Computed only when a detail exists; an event without a detail keeps a null icon URI.
            iconUri = IconUtils.getIconUri(type, iconSetPath);

            // Get remarks
            CotDetail remarksDetail = detail.getFirstChildByName(0, "remarks");
            if (remarksDetail != null)
                remarks = remarksDetail.getInnerText();

            // Existing routes need some special work
            if (type.equals("b-m-r")) {
                // Each link child's point attribute is parsed and its hashCode added in document
                // order; links whose point does not parse are skipped.
                for (CotDetail cd : detail.getChildren()) {
                    if (cd == null || !cd.getElementName().equals("link"))
                        continue;
                    GeoPoint link = GeoPoint.parseGeoPoint(cd.getAttribute("point"));
                    if (link != null)
                        pointsChecksum.update(link.hashCode());
                }
            }

            // Element names "link" and "marti" are in IGNORED_KEYS, so route link points enter the
            // comparison only through pointsChecksum.
            collectDetails(detail);
        }

        this.point = event.getGeoPoint();
        this.name = name;
        // uid and valid are stored but not compared by equals.
        this.uid = event.getUID();
        this.type = type;
        this.remarks = remarks;
        this.iconUri = iconUri;
        // Masking to the low 24 bits and subtracting 2^24 sets alpha to 0xFF, so colors that
        // differ only in alpha compare equal. Example: 0x80FF0000 gives 0xFF0000 - 0x1000000 =
        // 0xFFFF0000, and the default -1 stays -1.
        this.iconColor = (iconColor & 0xFFFFFF) - (256 * 256 * 256);
        this.valid = event.isValid();
    }

    /**
     * Create CoT event data from a map item
     *
     * @param mapItem Map item
     * @return CoT event data or null if not supported
     */
    @Nullable
    public static CotEventData fromMapItem(am mapItem) {
        // Check for non-standard shapes
        if (mapItem == null)
            return null;
        CotEvent e;
        // Routes and av items are replaced by copies before export, and other items are exported
        // directly; an exception in the export or a null result makes this return null.
        if (mapItem instanceof com.galdetix.android.routes.f)
            mapItem = new RouteCopy((com.galdetix.android.routes.f) mapItem);
        else if (mapItem instanceof av)
            mapItem = new ShapeCopy((av) mapItem);
        e = null;
        try {
            e = com.galdetix.android.importexport.e.a(mapItem);
        } catch (Exception ignored) {
        }
        if (e == null)
            return null;
        CotEventData data = new CotEventData(e);
        // Runs after the constructor; since updateChecksum resets first, the copy's checksum
        // replaces whatever the constructor accumulated.
        if (mapItem instanceof RouteCopy)
            ((RouteCopy) mapItem).updateChecksum(data.pointsChecksum);
        else if (mapItem instanceof ShapeCopy)
            ((ShapeCopy) mapItem).updateChecksum(data.pointsChecksum);
        return data;
    }

    /**
     * Create CoT event data from a video connection
     *
     * @param videoConnection Video connection
     * @return CoT event data
     */
    public static CotEventData fromConnection(ConnectionEntry videoConnection) {
        return new CotEventData(ue.f(videoConnection));
    }

    /**
     * null and "" are treated as equal, so a field missing on one side matches an empty one on the
     * other.
     */
    private static boolean equalsNullSafe(String s1, String s2) {
        if (s1 == null)
            s1 = "";
        if (s2 == null)
            s2 = "";
        return s1.equals(s2);
    }

    /**
     * Parses the attribute of the first child named key as a decimal int; a missing child, a
     * missing attribute or non-numeric text yields null, so the caller tries the next source.
     */
    private static Integer getColorAttr(CotDetail detail, String key, String attr) {
        detail = detail.getFirstChildByName(0, key);
        if (detail != null) {
            try {
                return Integer.parseInt(detail.getAttribute(attr));
            } catch (Exception e) {
                // Missing or non-numeric value
            }
        }
        return null;
    }

    private void collectDetails(CotDetail detail) {
        collectDetailsRecursive(detail, "");
    }

    /**
     * Depth-first walk that adds one entry per attribute, or one empty entry for an element
     * without attributes, then recurses with "path/" as the prefix. Example: <shape><ellipse
     * major="5"/></shape> gives "shape" -> "" and "shape/ellipse->major" -> "5". Repeated paths
     * overwrite earlier entries, so the last sibling wins.
     */
    private void collectDetailsRecursive(CotDetail detail, String keyPrefix) {
        for (CotDetail cd : detail.getChildren()) {
            if (cd == null)
                continue;
            String key = cd.getElementName();
            // Checked on the bare element name, so an ignored name drops that element and its
            // whole subtree at any depth.
            if (IGNORED_KEYS.contains(key))
                continue;
            key = keyPrefix + key;
            CotAttribute[] attrs = cd.getAttributes();
            if (!FileSystemUtils.isEmpty(attrs)) {
                for (CotAttribute attr : attrs) {
                    if (attr == null)
                        continue;
                    String attrKey = key + "->" + attr.getName();
                    if (!IGNORED_KEYS.contains(attrKey))
                        details.put(attrKey, attr.getValue());
                }
            } else
                details.put(key, "");
            collectDetailsRecursive(cd, key + "/");
        }
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument fails the instanceof test and returns false.
        if (!(obj instanceof CotEventData))
            return false;
        CotEventData ce = (CotEventData) obj;
        if (ce == this)
            return true;

        // Must match exactly
        if (!Objects.equals(point, ce.point)) {
            Log.d(TAG, "Differ in point: " + point + " != " + ce.point);
            return false;
        }

        // Events whose checksum was never fed all share Adler32's initial value of 1, so they pass
        // this check.
        if (pointsChecksum.getValue() != ce.pointsChecksum.getValue()) {
            Log.d(TAG, "Differ in points CRC: " + pointsChecksum.getValue() + " != "
                    + ce.pointsChecksum.getValue());
            return false;
        }

        if (iconColor != ce.iconColor) {
            // %06X only sets a minimum width; a negative color such as -65536 prints in full as
            // FFFF0000.
            Log.d(TAG, String.format("Differ in icon color: #%06X != #%06X", iconColor, ce.iconColor));
            return false;
        }

        if (!equalsNullSafe(name, ce.name)) {
            Log.d(TAG, "Differ in name: " + name + " != " + ce.name);
            return false;
        }

        if (!equalsNullSafe(type, ce.type)) {
            Log.d(TAG, "Differ in type: " + type + " != " + ce.type);
            return false;
        }

        if (!equalsNullSafe(iconUri, ce.iconUri)) {
            Log.d(TAG, "Differ in icon URI: " + iconUri + " != " + ce.iconUri);
            return false;
        }

        if (!equalsNullSafe(remarks, ce.remarks)) {
            Log.d(TAG, "Differ in remarks: " + remarks + " != " + ce.remarks);
            return false;
        }

        // Works on a copy so matched keys can be removed without touching ce; a key absent on the
        // other side reads as null, so it matches only an empty local value.
        Map<String, String> otherDetails = new HashMap<>(ce.details);
        for (Map.Entry<String, String> localDetail : details.entrySet()) {
            String value = localDetail.getValue();
            String otherValue = otherDetails.remove(localDetail.getKey());
            if (!equalsNullSafe(value, otherValue)) {
                Log.d(TAG, "Differ in detail \"" + localDetail.getKey() + "\": "
                        + value + " != " + otherValue);
                return false;
            }
        }

        // Allow for differences as long as all remaining are empty
        if (!otherDetails.isEmpty()) {
            // Example: leftovers "remarks" -> "" and "x->y" -> "1" give remaining = 1, so the
            // events differ.
            int remaining = 0;
            for (Map.Entry<String, String> otherDetail : otherDetails.entrySet()) {
                if (!FileSystemUtils.isEmpty(otherDetail.getValue()))
                    remaining++;
            }
            if (remaining > 0) {
                Log.d(TAG, "Differ in non-empty remaining details count = " +
                        remaining);
                return false;
            }
        }

        return true;
    }

    @NonNull
    @Override
    public String toString() {
        // Uses the current locale; null text fields print as "null", and only the point gets the
        // "na" placeholder.
        return String.format(LocaleUtil.getCurrent(), "%s %s %s %s %s %d",
                point == null ? "na" : point.toString(),
                name, type, iconUri, remarks,
                iconColor);
    }

}
