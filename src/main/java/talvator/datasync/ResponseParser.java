/*
 * Turns a response body holding a JSON object into a typed list read from one of its arrays.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.JSONData;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads lists of model objects from response bodies
 */
public class ResponseParser {

    /**
     * @param key Key of the array in the body's JSON object
     * @param body Response body
     * @return The objects read, empty when there are none
     */
    public static <T> List<T> parseList(String key, String body, Class<T> type) {
        // A null, empty or whitespace-only body gives a new empty list without any parsing.
        if (body == null || body.trim().isEmpty())
            return new ArrayList<>();
        return new JSONData(body, false).getList(key, null, type);
    }
}
