/*
 * Downloads a feed file with one GET to the request's endpoint. It fetches the whole file, or the
 * byte range of one chunk when both a chunk index and a positive chunk size are set. Optional
 * timeouts from the request are applied before the call. A partial reply is written at the chunk's
 * offset, and the Content-Range total decides whether the output status is 206, meaning more
 * chunks remain, or 200. Failures become ConnectionException with the HTTP status, or -1.
 */
package com.galdetix.android.missionapi.net.http.get;

import android.content.Context;
import android.os.Bundle;

import atak.core.ConnectionException;
import atak.core.HttpException;

import talvator.datasync.ApiOperation;
import talvator.datasync.ApiRequest;
import talvator.datasync.HttpMethod;

import com.galdetix.coremap.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * Downloads a feed's file to the request's local path, whole or one chunk at a time. The path goes
 * under "response_json"; the status is 206 while chunks remain, else 200.
 */
public class GetFeedFileOperation extends ApiOperation {

    private static final String TAG = "GetFeedFileOperation";

    @Override
    public void execute(Context context, ApiRequest request, Bundle output)
            throws ConnectionException {
        GetFeedFileRequest r = (GetFeedFileRequest) request;
        File file = new File(r.getLocalPath());
        Integer chunk = r.getChunkIndex();
        Integer size = r.getChunkSize();
        // A null index, or a null or zero chunk size, falls back to fetching the whole file.
        boolean chunked = chunk != null && size != null && size > 0;
        HttpURLConnection conn = null;
        try {
            conn = connect(r, r.getRequestEndpoint(), HttpMethod.GET);
            if (r.getConnTimeout() != null)
                conn.setConnectTimeout(r.getConnTimeout());
            if (r.getSoTimeout() != null)
                conn.setReadTimeout(r.getSoTimeout());
            // The cast to long keeps the offset from overflowing int. Example: chunk 3 of size
            // 1000 starts at 3000 and asks for bytes=3000-3999.
            long start = chunked ? (long) chunk * size : 0;
            if (chunked)
                conn.setRequestProperty("Range", "bytes=" + start + "-"
                        + (start + size - 1));
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK
                    && status != HttpURLConnection.HTTP_PARTIAL)
                throw new HttpException("Failed to get file: " + status, status);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs())
                Log.w(TAG, "Failed to create folder: " + dir);
            boolean partial = status == HttpURLConnection.HTTP_PARTIAL;
            // Before a later chunk is appended, any bytes past its offset, left by an earlier
            // attempt, are cut off so the chunk lands at the right place.
            if (partial && start > 0 && file.length() > start) {
                try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                    raf.setLength(start);
                }
            }
            try (InputStream is = openBody(conn, status);
                 OutputStream os = new FileOutputStream(file,
                         partial && start > 0)) {
                copy(is, os);
            }
            // More chunks remain when the server sent part of a larger file
            String range = conn.getHeaderField("Content-Range");
            // Example: Content-Range bytes 3000-3999/5000 with a local length of 4000 means more
            // remain, so 206 is reported; at length 5000 it is 200.
            boolean more = partial && range != null && range.contains("/")
                    && file.length() < Long.parseLong(
                            range.substring(range.lastIndexOf('/') + 1).trim());
            output.putString("response_json", file.getAbsolutePath());
            output.putInt(PARAM_STATUSCODE, more ? HttpURLConnection.HTTP_PARTIAL
                    : HttpURLConnection.HTTP_OK);
        } catch (HttpException e) {
            Log.e(TAG, "Failed to get file: " + r.getContentUID(), e);
            throw new ConnectionException(e.getMessage(), e.getStatusCode());
        } catch (Exception e) {
            Log.e(TAG, "Failed to get file: " + r.getContentUID(), e);
            throw new ConnectionException(e.getMessage(), -1);
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
