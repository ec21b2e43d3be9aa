// Stand-in for the request-manager library (the host's renamed copy): a request, its type and parameters.
package com.foxykeep.datadroid.requestmanager;

import java.util.HashMap;
import java.util.Map;

public class Request {

    private final int requestType;
    private final Map<String, String> params = new HashMap<>();

    public Request(int requestType) {
        this.requestType = requestType;
    }

    /** Request type, which picks the operation that runs it. */
    public int getRequestType() {
        return requestType;
    }

    public int a() {
        return requestType;
    }

    public Request put(String name, String value) {
        params.put(name, value);
        return this;
    }

    /** String parameter, or null. */
    public String r(String name) {
        return params.get(name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Request && ((Request) o).requestType == requestType
                && ((Request) o).params.equals(params);
    }

    @Override
    public int hashCode() {
        return 31 * requestType + params.hashCode();
    }
}
