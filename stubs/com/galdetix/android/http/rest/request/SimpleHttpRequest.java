// Stand-in for the host map application (not part of the plug-in): a plain HTTP request against a server.
package com.galdetix.android.http.rest.request;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleHttpRequest {

    private final String serverUrl;
    private final String method;
    private final String path;
    private final String body;

    /** path is relative to the server URL; body may be null. */
    public SimpleHttpRequest(String serverUrl, String method, String path, String body) {
        this.serverUrl = serverUrl;
        this.method = method;
        this.path = path;
        this.body = body;
    }

    public String h() {
        return serverUrl;
    }

    public JSONObject i() throws JSONException {
        return new JSONObject().put("serverUrl", serverUrl).put("method", method)
                .put("path", path).put("body", body);
    }

    public static SimpleHttpRequest a(JSONObject json) {
        return new SimpleHttpRequest(json.optString("serverUrl", null),
                json.optString("method", "GET"), json.optString("path", ""),
                json.has("body") ? json.optString("body") : null);
    }

    public String getUrl() {
        return serverUrl.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
    }

    public String getMethod() {
        return method;
    }

    public String getBody() {
        return body;
    }
}
