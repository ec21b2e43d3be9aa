/*
 * Keeps content requests unique by key, in the order their keys were first added.
 */
package talvator.datasync;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Content requests keyed by their key (feed and content), in the order they were added
 */
public class RequestSet extends LinkedHashMap<String, ContentRequest> {

    /**
     * Add a request, replacing one with the same key
     */
    public void add(ContentRequest request) {
        // Replacing an existing key keeps its original position, because LinkedHashMap ordering
        // ignores reinsertion.
        put(request.key, request);
    }

    /**
     * Remove every request whose key is in the given set
     */
    public void removeAll(RequestSet requests) {
        keySet().removeAll(requests.keySet());
    }

    public List<ContentRequest> toList() {
        return new ArrayList<>(values());
    }
}
