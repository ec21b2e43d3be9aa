// Stand-in for the host map application (not part of the plug-in): a map group keeping its items and child groups.
package com.galdetix.android.maps;

import android.os.Bundle;

import com.galdetix.coremap.maps.coords.GeoBounds;
import com.galdetix.coremap.maps.coords.GeoPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ak {

    private final MapView view;
    private final String name;
    private final ak parent;
    private final List<am> items = new ArrayList<>();
    private final List<ak> groups = new ArrayList<>();
    private final Map<String, Object> meta = new HashMap<>();

    ak(MapView view, String name, ak parent) {
        this.view = view;
        this.name = name;
        this.parent = parent;
    }

    /** @return the group's name */
    public String g() {
        return name;
    }

    /** @return the parent group, null for the root */
    public ak m() {
        return parent;
    }

    /** @return the child groups */
    public synchronized List<ak> h() {
        return new ArrayList<>(groups);
    }

    /** @return the items directly in this group */
    public synchronized List<am> j() {
        return new ArrayList<>(items);
    }

    public synchronized ak addGroup(String name) {
        ak g = new ak(view, name, this);
        groups.add(g);
        return g;
    }

    public void addItem(am item) {
        if (item.group != null)
            item.group.removeItem(item);
        synchronized (this) {
            items.add(item);
            item.group = this;
        }
        dispatch(MapEvent.ITEM_ADDED, item);
    }

    public boolean removeItem(MapItem item) {
        synchronized (this) {
            if (!items.remove(item))
                return false;
            item.group = null;
        }
        dispatch(MapEvent.ITEM_REMOVED, (am) item);
        return true;
    }

    private void dispatch(String type, am item) {
        if (view != null)
            view.getMapEventDispatcher().dispatch(new ai(type, item, new Bundle()));
    }

    /** Finds an item by uid in this group and its descendants. */
    public synchronized am b(String uid) {
        if (uid == null)
            return null;
        for (am item : items)
            if (uid.equals(item.getUID()))
                return item;
        for (ak g : groups) {
            am item = g.b(uid);
            if (item != null)
                return item;
        }
        return null;
    }

    /**
     * Items of this group and its descendants inside the bounds; the params may hold
     * "visibleOnly" and "limit".
     */
    @SuppressWarnings("unchecked")
    public <T extends MapItem> Collection<T> deepFindItems(GeoBounds bounds,
            Map<String, String> params) {
        boolean visibleOnly = params != null
                && Boolean.parseBoolean(params.get("visibleOnly"));
        int limit = params != null && params.get("limit") != null
                ? Integer.parseInt(params.get("limit"))
                : Integer.MAX_VALUE;
        List<T> ret = new ArrayList<>();
        collect(bounds, visibleOnly, limit, (List<MapItem>) ret);
        return ret;
    }

    private synchronized void collect(GeoBounds bounds, boolean visibleOnly,
            int limit, List<MapItem> ret) {
        for (am item : items) {
            if (ret.size() >= limit)
                return;
            if (visibleOnly && !item.getVisible())
                continue;
            if (item instanceof ay) {
                GeoPoint p = ((ay) item).getPoint();
                if (p != null && bounds.contains(p))
                    ret.add(item);
            } else if (item instanceof be) {
                GeoBounds b = ((be) item).getBounds(null);
                if (b != null && bounds.intersects(b))
                    ret.add(item);
            }
        }
        for (ak g : groups)
            g.collect(bounds, visibleOnly, limit, ret);
    }

    public String getMetaString(String key, String fallback) {
        Object v = meta.get(key);
        return v instanceof String ? (String) v : fallback;
    }

    public void setMetaString(String key, String value) {
        meta.put(key, value);
    }

    public boolean getMetaBoolean(String key, boolean fallback) {
        Object v = meta.get(key);
        return v instanceof Boolean ? (Boolean) v : fallback;
    }
}
