// Stand-in for the host map application (not part of the plug-in): the host's HTTP client.
package com.galdetix.android.importfiles.http;

import android.content.Context;

import atak.core.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class a {

    private final int bufferSize;
    private volatile boolean shutdown;

    /** bufferSize: bytes read at a time. */
    public a(Context context, int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /** Sends one request (body may be null) and reads the whole answer. */
    public HttpResponse a(String method, String url, String body) throws IOException {
        if (shutdown)
            throw new IOException("HTTP client shut down");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                try (InputStream is = in) {
                    byte[] buf = new byte[bufferSize];
                    for (int n; (n = is.read(buf)) > 0;)
                        bos.write(buf, 0, n);
                }
            }
            return new HttpResponse(status, bos.toString(StandardCharsets.UTF_8.name()));
        } finally {
            conn.disconnect();
        }
    }

    /** Shuts the client down; later requests fail. */
    public void d() {
        shutdown = true;
    }
}
