/*
 * Performs the HTTP exchange behind every queued mission request. execute(Context, Request)
 * unwraps the ApiRequest, rejects invalid ones, and lets the subclass's execute fill the output
 * bundle, usually through serverRequest. serverRequest calls send, which opens a connection with
 * connect, writes any body, and reads the whole answer through openBody and copy. checkStatus
 * decides which statuses are thrown, and checkMatcher compares a JSON answer's type with the
 * request's matcher. getGZip and sendChecked are stricter paths that throw on any status of 300 or
 * more.
 */
package talvator.datasync;

import android.content.Context;
import android.os.Bundle;

import atak.core.ClientException;
import atak.core.ConnectionException;
import atak.core.DataException;
import atak.core.HttpException;
import atak.core.HttpResponse;
import atak.core.ServerException;

import com.foxykeep.datadroid.requestmanager.Request;
import com.galdetix.android.http.rest.operation.NetworkOperation;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * Runs an {@link ApiRequest} against its mission server. The result bundle holds the HTTP status
 * under {@link NetworkOperation#PARAM_STATUSCODE} and the answer under "response_json".
 */
public abstract class ApiOperation extends NetworkOperation {

    /**
     * Timeouts are in milliseconds: 10 s to connect and 30 s between reads.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    @Override
    public Bundle execute(Context context, Request request) throws Exception {
        ApiRequest r = ApiRequest.fromRequest(request);
        // A request that can't be rebuilt, or that fails isValid, is thrown as DataException
        // before any connection is opened.
        if (r == null || !r.isValid())
            throw new DataException("Invalid request: " + r);
        Bundle output = new Bundle();
        execute(context, r, output);
        // If the subclass stored no status, 200 is reported, so callers always find the key.
        if (!output.containsKey(PARAM_STATUSCODE))
            output.putInt(PARAM_STATUSCODE, HttpURLConnection.HTTP_OK);
        return output;
    }

    protected abstract void execute(Context context, ApiRequest request,
            Bundle output) throws DataException, ConnectionException;

    /**
     * GET the request's endpoint (gzip accepted) and check the answer against the request's matcher
     *
     * @return Body of the answer
     * @throws HttpException if the server answers with an error status
     */
    protected String getGZip(ApiRequest request) throws IOException,
            DataException {
        HttpResponse resp = send(request, request.getRequestEndpoint(),
                HttpMethod.GET, null, null);
        int status = resp.getStatusCode();
        // Any status of 300 or more, including redirects, 401 and 403, is thrown as HttpException
        // carrying that status.
        if (status >= HttpURLConnection.HTTP_MULT_CHOICE)
            throw new HttpException(request.getTag() + " failed: " + status,
                    status);
        checkMatcher(request, resp.getBody());
        return resp.getBody();
    }

    /**
     * Send the request's endpoint with the given method and no body
     */
    protected void serverRequest(ApiRequest request, HttpMethod method,
            Bundle output) throws ServerException, ClientException {
        serverRequest(request, method, null, output);
    }

    /**
     * Send the request's endpoint with the given method and JSON body (or none). Server errors
     * and client errors other than 401 and 403 are thrown; any other answer goes to
     * {@link #onServerResponse} and its status into the output.
     */
    protected void serverRequest(ApiRequest request, HttpMethod method,
            String json, Bundle output) throws ServerException, ClientException {
        HttpResponse resp;
        try {
            // The application/json content type and the UTF-8 bytes are used only when a JSON body
            // is given; otherwise the request goes out with no body.
            resp = send(request, request.getRequestEndpoint(), method,
                    json != null ? "application/json" : null,
                    json != null ? json.getBytes(StandardCharsets.UTF_8) : null);
        } catch (IOException e) {
            // Connection and I/O failures carry -1 instead of an HTTP status.
            throw new ServerException(request.getTag() + " failed: " + e, -1);
        }
        // Runs before onServerResponse, so no 4xx or 5xx answer reaches the handler except 401 and
        // 403.
        checkStatus(request, resp);
        try {
            onServerResponse(request, resp, output);
        } catch (Exception e) {
            // Anything the handler throws, including a matcher mismatch, becomes a ClientException
            // with the answer's status. For example, a 403 answer whose body has the wrong type
            // ends as ClientException 403.
            throw new ClientException(request.getTag()
                    + " failed to read response: " + e, resp.getStatusCode());
        }
        // Stored last, so a 401 or 403 that passed checkStatus leaves its status here for the
        // caller to read.
        output.putInt(PARAM_STATUSCODE, resp.getStatusCode());
    }

    /**
     * Read the server's answer; the body goes under "response_json"
     */
    protected void onServerResponse(ApiRequest request, HttpResponse resp,
            Bundle output) throws Exception {
        checkMatcher(request, resp.getBody());
        output.putString("response_json", resp.getBody());
    }

    /**
     * Throw the status of an answer that failed (except 401 and 403, which callers read)
     */
    protected static void checkStatus(ApiRequest request, HttpResponse resp)
            throws ServerException, ClientException {
        int status = resp.getStatusCode();
        String msg = request.getTag() + " failed: " + status + " "
                + resp.getBody();
        // Example: 503 gives ServerException and 404 gives ClientException, while 401, 403 and any
        // 2xx or 3xx status return normally.
        if (status >= HttpURLConnection.HTTP_INTERNAL_ERROR)
            throw new ServerException(msg, status);
        if (status >= HttpURLConnection.HTTP_BAD_REQUEST
                && status != HttpURLConnection.HTTP_UNAUTHORIZED
                && status != HttpURLConnection.HTTP_FORBIDDEN)
            throw new ClientException(msg, status);
    }

    /**
     * Send a request to an endpoint on the request's server; any answer but a success is thrown
     *
     * @param body Body: byte[] or File (null for none)
     */
    protected static HttpResponse sendChecked(ApiRequest request, String endpoint,
            HttpMethod method, String contentType, Object body)
            throws ServerException, ClientException {
        HttpResponse resp;
        try {
            resp = send(request, endpoint, method, contentType, body);
        } catch (IOException e) {
            throw new ServerException(request.getTag() + " failed: " + e, -1);
        }
        int status = resp.getStatusCode();
        // Unlike checkStatus, this also throws on 3xx, 401 and 403: status 500 and up as
        // ServerException, everything else as ClientException.
        if (status >= HttpURLConnection.HTTP_MULT_CHOICE) {
            String msg = request.getTag() + " failed: " + status + " " + resp.getBody();
            if (status >= HttpURLConnection.HTTP_INTERNAL_ERROR)
                throw new ServerException(msg, status);
            throw new ClientException(msg, status);
        }
        return resp;
    }

    /**
     * Check that a JSON answer is of the type the request expects
     */
    protected static void checkMatcher(ApiRequest request, String body)
            throws DataException {
        String matcher = request.getMatcher();
        // The check is skipped when the request has no matcher or the answer is empty.
        if (matcher == null || FileSystemUtils.isEmpty(body))
            return;
        try {
            // A missing type field yields an empty string, which fails against any non-empty
            // matcher. A body that is not a JSON object fails to parse and is rethrown as
            // DataException.
            String type = new JSONObject(body).optString("type");
            if (!matcher.equals(type))
                throw new DataException(request.getTag() + " expected "
                        + matcher + ", got: " + type);
        } catch (org.json.JSONException e) {
            throw new DataException(request.getTag()
                    + " received invalid JSON", e);
        }
    }

    /**
     * Open a connection to an endpoint on the request's server
     */
    protected static HttpURLConnection connect(ApiRequest request,
            String endpoint, HttpMethod method) throws IOException {
        String base = request.getServerURL();
        // Without a server URL this fails as an IOException, which serverRequest reports as
        // ServerException -1.
        if (FileSystemUtils.isEmpty(base))
            throw new IOException("No URL for server: "
                    + request.getServerConnectString());
        HttpURLConnection conn = (HttpURLConnection) new URL(
                base.replaceAll("/+$", "") + "/" + endpoint).openConnection();
        // HttpURLConnection throws ProtocolException for a method name it does not support.
        conn.setRequestMethod(method.name());
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        // Because gzip is requested here, the answer may arrive compressed, and openBody unzips
        // it.
        conn.setRequestProperty("Accept-Encoding", "gzip");
        return conn;
    }

    /**
     * Send a request to an endpoint on the request's server
     *
     * @param body Body: byte[] or File (null for none)
     * @return Status and body of the answer
     */
    protected static HttpResponse send(ApiRequest request, String endpoint,
            HttpMethod method, String contentType, Object body)
            throws IOException {
        HttpURLConnection conn = connect(request, endpoint, method);
        try {
            // The body is written before getResponseCode, which is the call that completes the
            // exchange. A body that is neither a File nor a byte[] fails with ClassCastException.
            if (body != null) {
                conn.setDoOutput(true);
                if (contentType != null)
                    conn.setRequestProperty("Content-Type", contentType);
                try (OutputStream os = conn.getOutputStream()) {
                    if (body instanceof File) {
                        try (InputStream is = new FileInputStream((File) body)) {
                            copy(is, os);
                        }
                    } else
                        os.write((byte[]) body);
                }
            }
            // The whole answer is buffered in memory and decoded as UTF-8. When there is no body
            // stream, the body is an empty string.
            int status = conn.getResponseCode();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (InputStream is = openBody(conn, status)) {
                if (is != null)
                    copy(is, bos);
            }
            return new HttpResponse(status,
                    bos.toString(StandardCharsets.UTF_8.name()));
        } finally {
            conn.disconnect();
        }
    }

    /**
     * @return Body of an answer, unzipped when the server sent it gzipped (null if none)
     */
    protected static InputStream openBody(HttpURLConnection conn, int status)
            throws IOException {
        // A status below 400 reads the normal stream, and 400 and up read the error stream, which
        // may be null.
        InputStream is = status < HttpURLConnection.HTTP_BAD_REQUEST
                ? conn.getInputStream() : conn.getErrorStream();
        if (is != null && "gzip".equalsIgnoreCase(conn.getContentEncoding()))
            is = new GZIPInputStream(is);
        return is;
    }

    protected static void copy(InputStream is, OutputStream os)
            throws IOException {
        byte[] buf = new byte[8192];
        // Copies in 8 KB chunks until read returns no more bytes.
        for (int n; (n = is.read(buf)) > 0;)
            os.write(buf, 0, n);
    }
}
