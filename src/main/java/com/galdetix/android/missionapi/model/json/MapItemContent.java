/*
 * Holds one feed entry that stands for a map item, built from feed JSON, from an add change, from
 * a live MapItem or from a video ConnectionEntry. Title, color, icon, point and bounds come from
 * the live map item when one is found by UID, and otherwise from the stored details JSON. The
 * dirty flag marks locally made entries until y() is called. toJSON writes details and attachment
 * hashes back under the same keys the JSON constructor reads.
 */
package com.galdetix.android.missionapi.model.json;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import atak.core.fj;
import atak.core.gd;
import atak.core.ue;

import com.galdetix.android.importexport.CotSerializer;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapItem;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.be;
import com.galdetix.android.maps.z;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.maps.coords.GeoBounds;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.MutableGeoBounds;

import gov.tak.api.video.ConnectionEntry;

import talvator.datasync.AddContentChange;
import talvator.datasync.ChangeData;
import talvator.datasync.DataSyncUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A map item (CoT event) held in a feed, with its details (type, callsign, location) and the
 * hashes of the files attached to it.
 */
public class MapItemContent extends ChangeData implements gd, z, fj {

    /** Details of the item: type, callsign, title, color, location */
    public JSONData details;
    /**
     * Hashes of attached files in the order read or set; duplicates are kept here and dropped only
     * in the set P() returns.
     */
    private final List<String> attachments = new ArrayList<>();
    /**
     * Set only by the video constructor; other entries look their connection up by UID.
     */
    private ConnectionEntry connection;
    private boolean dirty;

    public MapItemContent(Feed feed, JSONData json) {
        super(feed, json, null);
        // When the parent gives no UID, the "data" value is used instead.
        if (uid == null)
            uid = json.p("data", null);
        details = json.getChild("details");
        // getStrings gives an empty list when the key is absent, so attachments never needs a null
        // check.
        attachments.addAll(json.getStrings("contentHashes"));
    }

    /** The content an add change describes */
    public MapItemContent(Feed feed, AddContentChange add) {
        super(feed);
        Y(add);
    }

    public MapItemContent(Feed feed, MapItem item) {
        super(feed);
        uid = item.getUID();
        // The new details hold only type and callsign, so U() is false and getPoint returns its
        // argument until a location is added.
        details = new JSONData(true);
        details.set("type", item.getType());
        details.set("callsign", item.getTitle());
        // Built locally, so it counts as changed until y() is called.
        dirty = true;
    }

    public MapItemContent(Feed feed, ConnectionEntry conn) {
        super(feed);
        uid = conn.getUID();
        connection = conn;
        details = new JSONData(true);
        // The fixed type makes getSource give "cot/b-i-v".
        details.set("type", "b-i-v");
        details.set("callsign", conn.g());
        dirty = true;
    }

    @Override
    public JSONData toJSON(boolean withState) {
        JSONData json = super.toJSON(withState);
        // Null details remove the key, since org.json put with null removes it.
        json.set("details", details);
        json.set("contentHashes", attachments);
        return json;
    }

    /** Take the UID, time and details from the change that added the item */
    public void Y(AddContentChange add) {
        uid = add.getContentUid();
        creatorUid = add.creatorUid;
        timestamp = add.getTimestamp();
        setRemote(add.isRemote());
        // An add change without details leaves details null, and every detail lookup then gives
        // null.
        details = add.details != null ? add.details.getData(true) : null;
    }

    private String detail(String key) {
        return details != null ? details.p(key, null) : null;
    }

    @Override
    public String getTitle() {
        String t = detail("callsign");
        // Falls back from callsign to title to UID, so an item with neither shows its UID.
        return t != null ? t : detail("title") != null ? detail("title") : uid;
    }

    @Override
    public int getIconColor() {
        // The live item's color wins; otherwise stored text such as "-65536" is parsed, and
        // missing or non-integer text gives -1.
        MapItem mi = getMapItem();
        if (mi != null)
            return mi.getIconColor();
        String c = detail("color");
        try {
            return c != null ? Integer.parseInt(c) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public Drawable getIconDrawable() {
        MapItem mi = getMapItem();
        return mi != null ? mi.getIconDrawable() : null;
    }

    /** Group key: "cot/" and the CoT type */
    @Override
    public String getSource() {
        // A chat item gives "cot/b-t-f"; an item without a type gives "cot/unknown".
        return "cot/" + (getType() != null ? getType() : "unknown");
    }

    /** CoT type of the item */
    public String getType() {
        return detail("type");
    }

    /** True for a chat message */
    public boolean isChatMessage() {
        return "b-t-f".equals(detail("type"));
    }

    public boolean isVideo() {
        return getConnectionEntry() != null;
    }

    public ConnectionEntry getConnectionEntry() {
        // The stored connection wins; otherwise DataSyncUtils is asked on every call, with nothing
        // cached.
        return connection != null ? connection : DataSyncUtils.findVideoConnection(uid);
    }

    /** The item on the map, null when not there */
    @Override
    public am getMapItem() {
        return uid != null ? DataSyncUtils.findMapItem(uid) : null;
    }

    /** The item when it is a shape */
    public be Q() {
        am mi = getMapItem();
        return mi instanceof be ? (be) mi : null;
    }

    /** The CoT event of the item on the map, or of the video alias the content was made from */
    public CotEvent getEvent() {
        am mi = getMapItem();
        // The map item is preferred; the stored connection is used only when the item is not on
        // the map.
        return mi != null ? CotSerializer.toCotEvent(mi)
                : connection != null ? ue.f(connection) : null;
    }

    /** Mark the item changed locally and not yet published */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** Mark the item published */
    public void y() {
        // Clears the local flag and marks the entry remote together, so n() then depends on
        // ChangeData alone.
        dirty = false;
        setRemote(true);
    }

    @Override
    public boolean n() {
        return dirty || super.n();
    }

    @Override
    public boolean isDownloaded() {
        return getMapItem() != null || isVideo();
    }

    /** Ask the feed's server for the item's CoT, true when asked */
    @Override
    public boolean J() {
        // Nothing is requested when a_3 is null or the item is already on the map or a video.
        if (a_3 == null || isDownloaded())
            return false;
        DataSyncUtils.getSyncManager().requestFeedCot(a_3, getUid());
        return true;
    }

    /** A map item is sent as CoT: it has no file of its own */
    public String getFilePath() {
        return null;
    }

    /** True when the item has a location of its own */
    public boolean U() {
        return details != null && details.x("location");
    }

    /** Hashes of the attached files */
    public Set<String> P() {
        return new LinkedHashSet<>(attachments);
    }

    /** Replace the hashes of the attached files */
    public void X(List<String> hashes) {
        attachments.clear();
        if (hashes != null)
            attachments.addAll(hashes);
    }

    @Override
    public GeoPoint getPoint(GeoPoint point) {
        JSONData loc = details != null ? details.getChild("location") : null;
        // Missing lat or lon default to 0, so a location holding only lat "10" gives the point 10,
        // 0.
        if (loc != null)
            return new GeoPoint(Double.parseDouble(loc.p("lat", "0")),
                    Double.parseDouble(loc.p("lon", "0")));
        // Without a location the caller's point comes back unchanged, which may be null.
        return point;
    }

    @Override
    public GeoBounds getBounds(MutableGeoBounds bounds) {
        be shape = Q();
        // A shape fills and returns bounds from its own geometry.
        if (shape != null)
            return shape.getBounds(bounds);
        // A point's bounds hold the point alone
        GeoPoint p = getPoint(null);
        // A point gives bounds whose corners are equal; with no location getPoint(null) is null
        // and the passed bounds come back unchanged.
        return p != null ? new GeoBounds(p.getLatitude(), p.getLongitude(), p.getLatitude(),
                p.getLongitude()) : bounds;
    }

    @Override
    public boolean goTo(boolean select) {
        // No broadcast is sent when the item is not on the map.
        if (getMapItem() == null)
            return false;
        // The focus intent is always sent before the optional details intent.
        AtakBroadcast.a().a(new Intent("com.galdetix.android.maps.FOCUS").putExtra("uid", uid));
        if (select)
            AtakBroadcast.a().a(new Intent("com.galdetix.android.maps.SHOW_DETAILS")
                    .putExtra("uid", uid));
        return true;
    }
}
