/*
 * read handles String first, then a public (Feed, JSONData) constructor, then a public (JSONData)
 * one. write chooses by instanceof in a fixed order.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.JSONData;

import java.lang.reflect.Constructor;

/**
 * Builds model objects through their (Feed, JSONData) or (JSONData) constructor and writes them
 * with their own JSON method. Adapters for particular types extend it.
 */
public class DefaultTypeAdapter {

    /**
     * @return The object, null when this adapter cannot build the type
     */
    public Object read(Class<?> type, Feed feed, JSONData json) throws Exception {
        // A String is taken from json.j().
        if (type == String.class)
            return json.j();
        // Only public constructors with exactly these parameter classes are tried, and the
        // two-argument form wins. A failing constructor throws InvocationTargetException to the
        // caller.
        for (Constructor<?> c : type.getConstructors()) {
            Class<?>[] p = c.getParameterTypes();
            if (p.length == 2 && p[0] == Feed.class && p[1] == JSONData.class)
                return c.newInstance(feed, json);
        }
        for (Constructor<?> c : type.getConstructors()) {
            Class<?>[] p = c.getParameterTypes();
            if (p.length == 1 && p[0] == JSONData.class)
                return c.newInstance(json);
        }
        return null;
    }

    /**
     * @return The JSON of a model object, null for other values
     */
    public JSONData write(Object value) {
        // The checks run in order, so a ChangeData that is also a JsonDataProvider uses toJSON;
        // every path includes state.
        if (value instanceof ChangeData)
            return ((ChangeData) value).toJSON(true);
        if (value instanceof Feed)
            return ((Feed) value).toJSON(true);
        if (value instanceof JsonDataProvider)
            return ((JsonDataProvider) value).getData(true);
        return null;
    }
}
