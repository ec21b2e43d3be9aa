package talvator.datasync;

import android.net.Uri;

import atak.core.us;

import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetch HTML from a TAK server, sharing one request between all callbacks
 * registered under the same key
 */
public class HtmlCacheManager {

    private static final String TAG = "HTMLFetcher";

    public interface HtmlCacheCallback {
        /**
         * Called when the HTML request has finished
         * @param url URL used to fetch
         * @param html HTML content requested or null if the request failed
         */
        void onHtmlFetched(String url, String html);
    }

    private static HtmlCacheManager _instance;

    // Pool for HTML requests
    private static final ExecutorService executor = Executors.newFixedThreadPool(4,
            new LowPriorityThreadFactory("HTMLFetcherRefreshPool"));

    /**
     * Keyed by request key; a key is present only while its fetch is in flight, which is what
     * isPending reports.
     */
    private final Map<String, List<HtmlCacheCallback>> callbacks;

    /**
     * Lazily creates the single shared instance; the check and assignment are not synchronized, so
     * this should be first called from one thread.
     */
    public static HtmlCacheManager getInstance() {
        if (_instance == null) _instance = new HtmlCacheManager();
        return _instance;
    }

    private HtmlCacheManager() {
        callbacks = new HashMap<>();
    }

    /**
     * Runs on a pool thread. Returns null on any failure; the client is always closed, and errors
     * while closing are ignored.
     */
    private String requestHtml(String fullURL) {
        // Create new TAK server client
        Uri uri = Uri.parse(fullURL);
        String scheme = uri.getScheme();
        // A URL without a scheme, such as "host/page", is treated as plain HTTP when building the
        // base URL.
        if (scheme == null)
            scheme = "http";
        // Only the scheme and host are kept, so a port or path in the full URL does not reach the
        // client's base URL.
        String baseURL = scheme + "://" + uri.getHost();
        us client = null;
        String html = null;
        try {
            client = us.a(baseURL);
            // Sanitize the full request URL
            fullURL  = FileSystemUtils.sanitizeURL(fullURL);
            // Request the HTML content
            html = client.a(fullURL, "<html>", "text/html");
        } catch (Exception e) {
            Log.e(TAG, "Failed to request HTML from TAK server: " + fullURL, e);
        } finally {
            if (client != null) {
                try {
                    client.c();
                } catch (Exception ignored) {
                }
            }
        }
        return html;
    }

    /**
     * Check if HTML has been requested, but still pending/unavailable
     * @param key The request key
     * @return True if HTML is still pending
     */
    public boolean isPending(String key) {
        synchronized (callbacks) {
            return callbacks.containsKey(key);
        }
    }

    /**
     * Request HTML from a web URL
     * @param url URL
     * @param key Call back ID
     * @param callback Callback when HTML is available
     */
    public void request(final String url, final String key,
                        final HtmlCacheCallback callback) {
        if (callback == null || FileSystemUtils.isEmpty(key)
                || FileSystemUtils.isEmpty(url)) {
            return;
        }

        // Registering and checking the list size under one lock ensures only the first caller for
        // a key starts a fetch; later callers just join the list.
        synchronized (callbacks) {
            List<HtmlCacheCallback> call = callbacks.get(key);
            if (call == null)
                callbacks.put(key, call = new ArrayList<>());
            call.add(callback);
            // This callback is already in progress
            if (call.size() > 1)
                return;
        }

        Log.d(TAG, "Requesting " + url);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                String html = null;

                try {
                    html = requestHtml(url);
                } catch (Exception e) {
                    Log.e(TAG, "Request failed: " + url, e);
                }

                // Send HTML to all callbacks
                List<HtmlCacheCallback> call;
                // Removing the key before delivering results means a new request for the same key
                // after this point starts a fresh fetch.
                synchronized (callbacks) {
                    call = new ArrayList<>(callbacks.remove(key));
                }

                final String html1 = html;
                // Callbacks always run on the UI thread, each getting the same html, which is null
                // if the fetch failed.
                DataSyncUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Request for " + url + " finished with "
                                + call.size() + " callbacks");
                        for (HtmlCacheCallback cb : call)
                            cb.onHtmlFetched(url, html1);
                    }
                });
            }
        });
    }
}
