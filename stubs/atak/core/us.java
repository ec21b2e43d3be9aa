// Stand-in for the host map application (not part of the plug-in): HTTP client for one server (HttpURLConnection).
package atak.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class us {

    private final String baseURL;
    private HttpURLConnection conn;

    private us(String baseURL) {
        this.baseURL = baseURL;
    }

    public static us a(String baseURL) {
        return new us(baseURL);
    }

    /**
     * GET a URL (absolute, or a path under the base URL)
     * @param url URL to request
     * @param tag label of the request
     * @param accept content type accepted
     * @return response body
     * @throws HttpException when the server answers with an error status
     */
    public String a(String url, String tag, String accept) throws Exception {
        String full = url.contains("://") ? url : baseURL + url;
        conn = (HttpURLConnection) new URL(full).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        conn.setRequestProperty("Accept", accept);
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300)
            throw new HttpException(tag + " request failed: " + full, code);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Close the connection */
    public void c() {
        if (conn != null)
            conn.disconnect();
    }
}
