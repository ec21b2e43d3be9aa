/*
 * Resolves adapters in a fixed order: one registered for the exact class or its nearest
 * superclass, then each general adapter in registration order, then a built-in fallback. read
 * stops at the first non-null object and returns it only when it is an instance of the requested
 * type; write skips the general adapters. Adapters are made from their classes by reflection when
 * registered, so each registration holds one instance.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.coremap.log.Log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The adapters that build model objects from JSON and write them back, by type. A type without
 * an adapter of its own uses the adapter of its nearest supertype, then the general ones.
 */
public class TypeAdapterRegistry {

    private static final String TAG = "TypeAdapterRegistry";
    private static final TypeAdapterRegistry instance = new TypeAdapterRegistry();

    private final Map<Class<?>, DefaultTypeAdapter> adapters = new LinkedHashMap<>();
    /**
     * Copy-on-write, so read can index it while general adapters are added or removed without
     * taking the registry lock.
     */
    private final List<DefaultTypeAdapter> general = new CopyOnWriteArrayList<>();
    private final DefaultTypeAdapter fallback = new DefaultTypeAdapter();

    public static TypeAdapterRegistry getInstance() {
        return instance;
    }

    private static DefaultTypeAdapter create(Class<? extends DefaultTypeAdapter> c) {
        try {
            // Needs an accessible no-argument constructor; any failure surfaces at registration as
            // IllegalArgumentException.
            return c.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create adapter " + c, e);
        }
    }

    /** Add an adapter used for every type */
    public void register(Class<? extends DefaultTypeAdapter> adapter) {
        general.add(create(adapter));
    }

    public void unregister(Class<? extends DefaultTypeAdapter> adapter) {
        // Removes every general adapter whose class is exactly this one; instances of subclasses
        // stay.
        for (DefaultTypeAdapter a : general)
            if (a.getClass() == adapter)
                general.remove(a);
    }

    /** Use the adapter for the type and its subtypes */
    public synchronized void registerAdapter(Class<?> type,
            Class<? extends DefaultTypeAdapter> adapter) {
        // A second registration for the same type replaces the first.
        adapters.put(type, create(adapter));
    }

    public synchronized void unregisterAdapter(Class<?> type,
            Class<? extends DefaultTypeAdapter> adapter) {
        DefaultTypeAdapter a = adapters.get(type);
        if (a != null && a.getClass() == adapter)
            adapters.remove(type);
    }

    private synchronized DefaultTypeAdapter find(Class<?> type) {
        // Walks superclasses only, never interfaces: with an adapter on Base and a request for
        // Child extending Mid extending Base, Child and Mid miss and Base's adapter is used.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            DefaultTypeAdapter a = adapters.get(c);
            if (a != null)
                return a;
        }
        return null;
    }

    /**
     * Build an object of the type from its JSON
     *
     * @param feed Feed the object belongs to (may be null)
     * @return The object, null when no adapter can build it
     */
    public <T> T read(Class<T> type, Feed feed, JSONData json) {
        if (json == null)
            return null;
        try {
            DefaultTypeAdapter a = find(type);
            Object o = a != null ? a.read(type, feed, json) : null;
            for (int i = 0; o == null && i < general.size(); i++)
                o = general.get(i).read(type, feed, json);
            if (o == null)
                o = fallback.read(type, feed, json);
            // An object of another type, for example from the fallback, becomes null rather than a
            // ClassCastException; an exception from any adapter is logged and also gives null.
            return type.isInstance(o) ? type.cast(o) : null;
        } catch (Exception e) {
            Log.e(TAG, "Failed to read " + type.getSimpleName(), e);
            return null;
        }
    }

    /**
     * @return The JSON of a model object, null when it has none
     */
    public JSONData write(Object value) {
        DefaultTypeAdapter a = value != null ? find(value.getClass()) : null;
        return (a != null ? a : fallback).write(value);
    }
}
