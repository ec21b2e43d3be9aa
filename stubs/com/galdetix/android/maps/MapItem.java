// Stand-in for the host map application (not part of the plug-in): a map item with its uid, type, metadata and group.
package com.galdetix.android.maps;

import android.graphics.drawable.Drawable;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public abstract class MapItem {

    private final String uid;
    private final String type;
    private final Map<String, Object> meta = new HashMap<>();
    private final LinkedHashSet<String> hashtags = new LinkedHashSet<>();
    private boolean visible = true;
    ak group;

    protected MapItem(String uid, String type) {
        this.uid = uid;
        this.type = type;
    }

    public String getUID() {
        return uid;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return getMetaString("title", null);
    }

    public void setTitle(String title) {
        setMetaString("title", title);
    }

    public ak getGroup() {
        return group;
    }

    public void removeFromGroup() {
        if (group != null)
            group.removeItem(this);
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setVisible(boolean visible, boolean notify) {
        setVisible(visible);
    }

    public Drawable getIconDrawable() {
        return null;
    }

    public int getIconColor() {
        return getMetaInteger("color", -1);
    }

    public boolean hasMetaValue(String key) {
        return meta.containsKey(key);
    }

    public void removeMetaData(String key) {
        meta.remove(key);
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

    public void setMetaBoolean(String key, boolean value) {
        meta.put(key, value);
    }

    public long getMetaLong(String key, long fallback) {
        Object v = meta.get(key);
        return v instanceof Number ? ((Number) v).longValue() : fallback;
    }

    public int getMetaInteger(String key, int fallback) {
        Object v = meta.get(key);
        return v instanceof Number ? ((Number) v).intValue() : fallback;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<String> getMetaStringArrayList(String key) {
        Object v = meta.get(key);
        return v instanceof ArrayList ? (ArrayList<String>) v : null;
    }

    public void setMetaStringArrayList(String key, ArrayList<String> value) {
        meta.put(key, value);
    }

    public Map<String, Object> getAttributes() {
        return new HashMap<>(meta);
    }

    public void putAll(Map<String, Object> attrs) {
        meta.putAll(attrs);
    }

    public AbstractCollection<String> getHashtags() {
        return new LinkedHashSet<>(hashtags);
    }

    public void setHashtags(Collection<String> tags) {
        hashtags.clear();
        if (tags != null)
            hashtags.addAll(tags);
    }
}
