/*
 * Wraps an org.json object, array or plain value so callers can read keys with defaults, write
 * model objects and lists back as JSON, and walk children. Parsing picks array or object from the
 * first character. Reads go through x and get, so an absent key and JSON null look the same.
 * Writes go through toValue, which hands model types to the TypeAdapterRegistry. Children from
 * getChild and the iterator share the underlying org.json objects, so a set on a child object
 * changes its parent.
 */
package com.galdetix.android.missionapi.model.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talvator.datasync.ChangeData;
import talvator.datasync.TypeAdapterRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A JSON value (object, array or plain value). Iterating gives the elements of an array, or the
 * values of an object, each as JSONData.
 */
public class JSONData implements Iterable<JSONData> {

    /**
     * A JSONObject or JSONArray for parsed or new data; children may also hold a String, Number,
     * Boolean or JSONObject.NULL.
     */
    private final Object value;

    /**
     * @param object True for an empty object, false for an empty array
     */
    public JSONData(boolean object) {
        this.value = object ? new JSONObject() : new JSONArray();
    }

    /**
     * @param strict Throw on text that is not JSON; otherwise such text gives an empty object
     */
    public JSONData(String json, boolean strict) {
        Object v;
        try {
            String s = json.trim();
            // Only a leading "[" after trimming selects an array, so text such as "42" is parsed
            // as an object and fails.
            v = s.startsWith("[") ? new JSONArray(s) : new JSONObject(s);
        } catch (JSONException e) {
            if (strict)
                throw new IllegalArgumentException("Invalid JSON", e);
            // Lenient mode turns bad text into an empty object rather than failing the caller.
            v = new JSONObject();
        }
        this.value = v;
    }

    private JSONData(Object value) {
        this.value = value;
    }

    private static JSONData wrap(Object v) {
        // Absent keys and JSON null both map to null, so callers need only one check.
        return v == null || v == JSONObject.NULL ? null : new JSONData(v);
    }

    /** True for an object */
    public boolean z() {
        return value instanceof JSONObject;
    }

    /** The value as text */
    public String j() {
        return String.valueOf(value);
    }

    /** The value as an array: this array, or an object's "data" array */
    public JSONArray getEndpoint() {
        if (value instanceof JSONArray)
            return (JSONArray) value;
        // An object without an array under "data", or a plain value, gives null.
        return z() ? ((JSONObject) value).optJSONArray("data") : null;
    }

    /** True when the object has this key */
    public boolean x(String key) {
        // A key present with JSON null counts as absent here, and so for every getter built on
        // get.
        return z() && ((JSONObject) value).has(key) && !((JSONObject) value).isNull(key);
    }

    /**
     * @return The raw value under the key (JSONObject, JSONArray, String, Number, Boolean), null
     * when absent
     */
    public Object get(String key) {
        return x(key) ? ((JSONObject) value).opt(key) : null;
    }

    /** The value under the key as JSONData, null when absent */
    public JSONData getChild(String key) {
        return wrap(get(key));
    }

    /** The text under the key, or a default */
    public String p(String key, String def) {
        Object v = get(key);
        return v != null ? String.valueOf(v) : def;
    }

    public long getLong(String key) {
        Object v = get(key);
        // Numbers are truncated (3.9 gives 3), numeric text is parsed, any other text is handed to
        // ChangeData.parseTime, and an absent key gives 0.
        if (v instanceof Number)
            return ((Number) v).longValue();
        try {
            return v != null ? Long.parseLong(String.valueOf(v)) : 0;
        } catch (NumberFormatException e) {
            return ChangeData.parseTime(String.valueOf(v));
        }
    }

    public boolean getBoolean(String key, boolean def) {
        Object v = get(key);
        // Only text equal to "true", ignoring case, gives true, so "yes" or 1 give false; the
        // default applies only to an absent key.
        return v != null ? Boolean.parseBoolean(String.valueOf(v)) : def;
    }

    /** The texts in the array under the key (empty when absent) */
    public List<String> getStrings(String key) {
        List<String> ret = new ArrayList<>();
        JSONData arr = getChild(key);
        // Each element goes through j(), so a number 5 becomes "5" and a JSON null element becomes
        // "null".
        if (arr != null)
            for (JSONData d : arr)
                ret.add(d.j());
        return ret;
    }

    /**
     * Put a value under the key. Lists, JSON data and model objects are written as JSON; null
     * removes the key.
     */
    public void set(String key, Object v) {
        // Arrays and plain values ignore set without error.
        if (!z())
            return;
        try {
            ((JSONObject) value).put(key, toValue(v));
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    private static Object toValue(Object v) {
        if (v == null)
            return null;
        if (v instanceof JSONData)
            return ((JSONData) v).value;
        if (v instanceof Collection) {
            JSONArray arr = new JSONArray();
            for (Object o : (Collection<?>) v)
                arr.put(o == null ? JSONObject.NULL : toValue(o));
            return arr;
        }
        if (v instanceof Map)
            return new JSONObject((Map<?, ?>) v);
        JSONData json = TypeAdapterRegistry.getInstance().write(v);
        // When the registry gives no JSON, the value is stored as is, which suits String, Number
        // and Boolean.
        return json != null ? json.value : v;
    }

    /**
     * Read the array under the key as model objects
     *
     * @param feed Feed the objects belong to
     * @return The objects that could be read (empty when the key is absent)
     */
    public <T> List<T> getList(String key, Feed feed, Class<T> type) {
        List<T> ret = new ArrayList<>();
        JSONData arr = getChild(key);
        if (arr != null) {
            for (JSONData item : arr) {
                T t = TypeAdapterRegistry.getInstance().read(type, feed, item);
                // Items the registry cannot read come back null and are dropped, so the list may
                // be shorter than the array.
                if (t != null)
                    ret.add(t);
            }
        }
        return ret;
    }

    /** Read the array under the key as model objects that belong to no feed */
    public <T> List<T> u(String key, Class<T> type) {
        return getList(key, null, type);
    }

    /** Indented text */
    public String F(int indent) {
        try {
            // A plain value fails the JSONArray cast and falls back to toString.
            return value instanceof JSONObject ? ((JSONObject) value).toString(indent)
                    : ((JSONArray) value).toString(indent);
        } catch (Exception e) {
            return toString();
        }
    }

    @Override
    public Iterator<JSONData> iterator() {
        // Builds a snapshot list: arrays by index, objects in the order JSONObject.keys gives, and
        // a plain value yields nothing.
        List<JSONData> items = new ArrayList<>();
        if (value instanceof JSONArray) {
            JSONArray arr = (JSONArray) value;
            for (int i = 0; i < arr.length(); i++)
                items.add(new JSONData(arr.opt(i)));
        } else if (value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            for (Iterator<String> it = obj.keys(); it.hasNext(); )
                items.add(new JSONData(obj.opt(it.next())));
        }
        return items.iterator();
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
