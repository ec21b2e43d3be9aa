/*
 * Appends encoded path segments and query parameters to a starting path that is not encoded.
 * hasQuery makes the first parameter start with '?' and the rest with '&'.
 */
package talvator.datasync;

import android.net.Uri;

/**
 * Builds a server endpoint: a path relative to the server URL plus encoded query parameters.
 */
public class EndpointBuilder {

    private final StringBuilder endpoint;
    private boolean hasQuery;

    public EndpointBuilder(String path) {
        this.endpoint = new StringBuilder(path);
    }

    /**
     * Append an encoded path segment
     */
    public EndpointBuilder addPath(String segment) {
        endpoint.append('/').append(Uri.encode(segment));
        return this;
    }

    /**
     * Add a query parameter; a null value is left out. The same name may be added more than once.
     */
    public EndpointBuilder addQueryParam(String name, Object value) {
        if (value == null)
            return this;
        // new EndpointBuilder("api").addPath("a b").addQueryParam("x", 1).addQueryParam("y", null)
        // gives "api/a%20b?x=1".
        endpoint.append(hasQuery ? '&' : '?').append(Uri.encode(name))
                .append('=').append(Uri.encode(String.valueOf(value)));
        hasQuery = true;
        return this;
    }

    @Override
    public String toString() {
        return endpoint.toString();
    }
}
