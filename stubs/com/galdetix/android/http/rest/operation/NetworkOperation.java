// Stand-in for the host map application (not part of the plug-in): base of the host's network operations run by the request manager.
package com.galdetix.android.http.rest.operation;

import android.content.Context;
import android.os.Bundle;

import atak.core.HttpException;

import com.foxykeep.datadroid.requestmanager.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public abstract class NetworkOperation {

    public static final String PARAM_STATUSCODE = "statuscode";

    /** Runs the request on the calling (worker) thread and returns its result data. */
    public abstract Bundle execute(Context context, Request request) throws Exception;

    /**
     * Sends one HTTP request; the result holds the status under PARAM_STATUSCODE and the body
     * under bodyKey. An error status throws HttpException.
     */
    protected static Bundle http(String method, String url, String body, String bodyKey)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (body != null) {
                conn.setDoOutput(true);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            if (status >= 400)
                throw new HttpException(url + " answered " + status, status);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (InputStream is = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = is.read(buf)) > 0;)
                    bos.write(buf, 0, n);
            }
            Bundle b = new Bundle();
            b.putInt(PARAM_STATUSCODE, status);
            b.putString(bodyKey, bos.toString(StandardCharsets.UTF_8.name()));
            return b;
        } finally {
            conn.disconnect();
        }
    }
}
