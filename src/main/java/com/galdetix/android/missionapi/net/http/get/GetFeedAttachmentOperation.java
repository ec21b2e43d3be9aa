/*
 * Fetches an attachment in two steps. First the request's details text comes from getGZip and is
 * stored under "response_json". Then the file itself is read from api/files/<hash> and streamed to
 * the request's local path, which is stored under "local_path". Any failure becomes a
 * ConnectionException carrying the HTTP status, or -1 when none is known, and the connection is
 * always closed.
 */
package com.galdetix.android.missionapi.net.http.get;

import android.content.Context;
import android.os.Bundle;

import atak.core.ConnectionException;
import atak.core.HttpException;

import talvator.datasync.ApiOperation;
import talvator.datasync.ApiRequest;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.HttpMethod;

import com.galdetix.coremap.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Gets an attachment's details (under "response_json") and downloads the file to the request's
 * local path (under "local_path")
 */
public class GetFeedAttachmentOperation extends ApiOperation {

    private static final String TAG = "GetFeedAttachmentOperation";

    @Override
    public void execute(Context context, ApiRequest request, Bundle output)
            throws ConnectionException {
        GetFeedAttachmentRequest r = (GetFeedAttachmentRequest) request;
        HttpURLConnection conn = null;
        try {
            // Details come first; if this call throws, no download connection is opened.
            output.putString("response_json", this.getGZip(r));
            conn = connect(r, new EndpointBuilder("api/files")
                    .addPath(r.getContentUID()).toString(), HttpMethod.GET);
            int status = conn.getResponseCode();
            // Only 200 is accepted; any other status, including 206, ends the call with that
            // status code.
            if (status != HttpURLConnection.HTTP_OK)
                throw new HttpException("Failed to get attachment: " + status,
                        status);
            File file = new File(r.getLocalPath());
            File dir = file.getParentFile();
            // A folder that cannot be created is only logged; opening the file below then fails
            // and is reported with status -1.
            if (dir != null && !dir.exists() && !dir.mkdirs())
                Log.w(TAG, "Failed to create folder: " + dir);
            try (InputStream is = openBody(conn, status);
                 OutputStream os = new FileOutputStream(file)) {
                copy(is, os);
            }
            // The path is stored only after the whole body has been copied, so its presence means
            // the write finished.
            output.putString("local_path", file.getAbsolutePath());
        } catch (HttpException e) {
            Log.e(TAG, "Failed to get attachment: " + r.getContentUID(), e);
            throw new ConnectionException(e.getMessage(), e.getStatusCode());
        } catch (Exception e) {
            Log.e(TAG, "Failed to get attachment: " + r.getContentUID(), e);
            throw new ConnectionException(e.getMessage(), -1);
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
