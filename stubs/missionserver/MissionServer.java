// Stand-in for the mission server (not part of the plug-in): HTTP API and CoT stream on loopback, state in memory.
package missionserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * Starts the server: HTTP on the port of setting {@value #PORT} (0 for any free port) and the CoT
 * stream on a free port, both on loopback; once bound it sets {@value #URL} and {@value #COT}.
 */
public final class MissionServer {

    public static final String PORT = "datasync.server.port";
    public static final String URL = "datasync.server.url";
    public static final String COT = "datasync.server.cot";

    private HttpServer http;
    private ExecutorService pool;
    volatile CotHub cot;
    final Missions missions;
    private final List<Route> routes = new ArrayList<>();
    private final List<String> accessLog = new java.util.concurrent.CopyOnWriteArrayList<>();

    private MissionServer(int port) throws IOException {
        missions = new Missions(this);
        Api.register(this);
        listen(port, 0);
    }

    /** Listens on loopback: HTTP and CoT on these ports (0 for any free port). */
    private void listen(int httpPort, int cotPort) throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "MissionServer");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        cot = new CotHub(this, lo, cotPort);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        cot.start();
    }

    /** After {@link #stop()}: serves the same missions again, on the same ports. */
    public void restart() throws IOException {
        listen(http.getAddress().getPort(), cot.getPort());
    }

    /** Starts a server and points the settings at it. */
    public static MissionServer start() throws IOException {
        MissionServer s = new MissionServer(Integer.getInteger(PORT, 0));
        System.setProperty(URL, s.getUrl());
        System.setProperty(COT, s.getCotConnectString());
        return s;
    }

    /** The requests served, "METHOD path", oldest first */
    public List<String> getAccessLog() {
        return new ArrayList<>(accessLog);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The CoT stream as the host's server list holds it. */
    public String getCotConnectString() {
        return "127.0.0.1:" + cot.getPort() + ":tcp";
    }

    public void stop() {
        http.stop(0);
        cot.stop();
        pool.shutdownNow();
    }

    interface Handler {
        void handle(Call call, Matcher path) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    /** path: regular expression of the path below /api/, its groups URL-decoded. */
    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile("/api/" + path), handler));
    }

    private void handle(HttpExchange ex) throws IOException {
        Call call = new Call(ex);
        try {
            String path = ex.getRequestURI().getRawPath();
            accessLog.add(ex.getRequestMethod() + " " + path);
            boolean pathFound = false;
            for (Route r : routes) {
                Matcher m = r.path.matcher(path);
                if (!m.matches())
                    continue;
                pathFound = true;
                if (r.method.equals(ex.getRequestMethod())) {
                    r.handler.handle(call, m);
                    if (!call.sent)
                        call.send(200, null);
                    return;
                }
            }
            call.error(pathFound ? 405 : 404, "No " + ex.getRequestMethod() + " " + path);
        } catch (ApiError e) {
            call.error(e.status, e.getMessage());
        } catch (Exception e) {
            call.error(500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** A failed call: status and message. */
    static final class ApiError extends Exception {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One HTTP call: its query, body and answer. */
    static final class Call {
        final HttpExchange ex;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        private byte[] body;
        boolean sent;

        Call(HttpExchange ex) {
            this.ex = ex;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                    String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                    query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
                }
            }
        }

        String param(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String required(String name) throws ApiError {
            String v = param(name);
            if (v == null || v.isEmpty())
                throw new ApiError(400, "Missing parameter: " + name);
            return v;
        }

        List<String> params(String name) {
            List<String> v = query.get(name);
            return v != null ? v : new ArrayList<>();
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        byte[] body() throws IOException {
            if (body == null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try (InputStream is = ex.getRequestBody()) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = is.read(buf)) > 0;)
                        bos.write(buf, 0, n);
                }
                body = bos.toByteArray();
            }
            return body;
        }

        String text() throws IOException {
            return new String(body(), StandardCharsets.UTF_8);
        }

        void send(int status, String json) throws IOException {
            send(status, "application/json", json != null
                    ? json.getBytes(StandardCharsets.UTF_8) : new byte[0]);
        }

        void send(int status, String contentType, byte[] data) throws IOException {
            sent = true;
            ex.getResponseHeaders().set("Content-Type", contentType);
            String accept = header("Accept-Encoding");
            boolean gzip = data.length > 0 && accept != null && accept.contains("gzip");
            if (gzip)
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
            ex.sendResponseHeaders(status, data.length == 0 ? -1 : 0);
            if (data.length == 0)
                return;
            try (OutputStream os = gzip ? new GZIPOutputStream(ex.getResponseBody())
                    : ex.getResponseBody()) {
                os.write(data);
            }
        }

        void error(int status, String message) throws IOException {
            if (sent)
                return;
            send(status, "{\"error\":" + org.json.JSONObject.quote(message) + "}");
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
    }
}
