package talvator.datasync;

import android.content.res.Resources;
import android.graphics.Color;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Class used to display an external-data file into a WebView
 */
public class ExternalDataViewer {

    private static final String TAG = "ExternalDataViewer";

    private static final String COMMENT_OPEN = "<!-- ";
    private static final String COMMENT_CLOSE = " -->";

    private static final String[] URL_ATTRIBUTES = new String[] {
            "src", "href"
    };

    /**
     * Shared by every viewer, so the stylesheet is built and written once per process. It is set
     * even when the write fails, so a failed write is not retried.
     */
    private static boolean stylesheetWritten = false;

    private final ExternalDataItem content;
    private final ExternalDataFeedChange feedChange;

    private boolean loading = false;
    /**
     * In-memory copy of the last non-placeholder HTML with the stylesheet link already added;
     * writeCache clears it so the next loadInto rereads the file.
     */
    private String cachedHtml;

    public ExternalDataViewer(ExternalDataItem content, FeedChange feedChange) {
        this.content = content;
        // A plain FeedChange is wrapped using field a_3 of the content, which is cast to d. So
        // feedChange is never null after construction, and the null checks elsewhere on it never
        // fire.
        this.feedChange = feedChange instanceof ExternalDataFeedChange
                ? (ExternalDataFeedChange) feedChange
                : new ExternalDataFeedChange(
                        ((ChangeData) content).a_3);
    }

    private String injectStylesheet(String html) {
        // Without an opening html tag (of any case, with or without attributes) there is nowhere
        // to insert the link, so an empty string is returned and the WebView gets blank content.
        if (FileSystemUtils.isEmpty(html) || !html.toLowerCase(Locale.US).contains("<html"))
            return "";

        // Write CSS to disk
        File cssFile = CachePaths.getCacheFileByName("style", "css");
        if (!stylesheetWritten) {
            Resources r = DataSyncUtils.viewContext.getResources();

            StyleSheet css = new StyleSheet(r);
            css.addRule("body")
                    .color(R.color.default_gray)
                    .declare("font-family", "sans-serif-light");
            css.addRule("h1")
                    .fontSize(R.dimen.fontTitle)
                    .marginHorizontal(R.dimen.auto_margin);
            css.addRule("h2")
                    .fontSize(R.dimen.fontLarge)
                    .marginHorizontal(R.dimen.auto_margin);
            css.addRule("h3")
                    .fontSize(R.dimen.fontSize)
                    .marginHorizontal(R.dimen.auto_margin);
            css.addRule("h4")
                    .fontSize(R.dimen.fontSizeSm)
                    .marginHorizontal(R.dimen.auto_margin);
            css.addRule("h5")
                    .fontSize(R.dimen.fontSmall)
                    .marginHorizontal(R.dimen.auto_margin);
            css.addRule("h6")
                    .fontSize(R.dimen.fontTiny)
                    .marginHorizontal(R.dimen.auto_margin);
            css.addRule("table")
                    .declare("width", "100%")
                    .fontSize(R.dimen.fontSmall);
            css.addRule("progress,progress::-webkit-progress-bar")
                    .backgroundColor(R.color.progress_bar_bg)
                    .pixelProperty("border-radius", 4)
                    .fontSize(R.dimen.fontSmall)
                    .declare("width", "100%");
            css.addRule("progress::-webkit-progress-value")
                    .backgroundColor(R.color.lighter_gray)
                    .pixelProperty("border-radius", 4);
            css.addRule("button,input[type='submit']")
                    .backgroundImage("linear-gradient(#383838, #000)")
                    .color(R.color.white)
                    .declare("border", "1px solid #585858")
                    .padding(R.dimen.auto_margin)
                    .pixelProperty("border-radius", 3);
            css.addRule("button:active,input[type='submit']:active")
                    .declare("border", "1px solid #17b219");
            css.addRule("button:disabled,input[type='submit']:disabled")
                    .backgroundImage("#484848")
                    .declare("border", "1px solid #484848");
            css.addRule("input[type='text']")
                    .backgroundImage("none")
                    .color(R.color.white)
                    .declare("border", "1px solid #585858")
                    .padding(R.dimen.auto_margin);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(cssFile);
                FileSystemUtils.write(fos, css.toString());
            } catch (Exception e) {
                Log.e(TAG, "Failed to write CSS to cache: " + cssFile, e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ignore) {
                    }
                }
            }
            stylesheetWritten = true;
        }

        // Inserts the CSS file link after the opening html tag
        int pos = html.indexOf('>', html.toLowerCase(Locale.US).indexOf("<html")) + 1;
        return html.substring(0, pos)
                + "<link rel=\"stylesheet\" type=\"text/css\" href=\""
                + cssFile.getName() + "\"/>"
                + html.substring(pos);
    }

    private void writeCache(String file, String html, File cacheFile) {

        if (cacheFile == null)
            return;
        File dir = cacheFile.getParentFile();
        // An existing directory is accepted as is. mkdirs is tried only when the directory is
        // missing, and the write is skipped if that fails.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "Failed to make cache dir: " + dir);
            return;
        }

        if (cacheFile.exists())
            FileSystemUtils.deleteFile(cacheFile);

        // Empty HTML is cached for just a few minutes
        String validUntil = null;
        // Empty server HTML is replaced by the placeholder, and an expiry is recorded so
        // needsUpdate fetches again. For example, a fetch at time T is valid until T + 180000 ms,
        // that is 3 minutes.
        if (FileSystemUtils.isEmpty(html)) {
            html = buildPlaceholderHtml();
            // Try again in 3 minutes
            long expires = new CoordinatedTime().getMilliseconds() + 180000L;
            validUntil = TimeUtils.formatTime(expires, true);
        } else {
            // Relative src and href values are rewritten to absolute URLs against the fetched URL,
            // because the WebView base URL points at the local cache directory, not the server.
            html = resolveResourceUrls(html, file);
        }

        // Include the date and url in a comment at the top of the file
        StringBuilder sb = new StringBuilder();
        // Header format: "<!-- sync-time | url[ | Expires: time] -->" on the first line.
        // needsUpdate parses this exact layout, so both sides must change together.
        sb.append(COMMENT_OPEN);
        sb.append(feedChange != null ? feedChange.p() : TimeUtils.getCurrentTime());
        sb.append(" | ").append(file);
        if (validUntil != null)
            sb.append(" | Expires: ").append(validUntil);
        sb.append(COMMENT_CLOSE);
        sb.append("\n");
        sb.append(html);

        try (FileOutputStream fos = new FileOutputStream(cacheFile)) {
            FileSystemUtils.write(fos, sb.toString());
        } catch (Exception e) {
            Log.e(TAG, "Failed to write HTML to cache: " + cacheFile, e);
        }
        // Forces loadInto to read the new file instead of serving the stale in-memory HTML.
        cachedHtml = null;
    }

    private String buildPlaceholderHtml() {
        return "<html><body><font color=\"white\">"
                + DataSyncUtils.getLocalizedString(
                        R.string.external_data_requires_tool_view, content.getToolName())
                + "<font></body></html>";
    }

    private String readCache() {
        File file = cacheFile();
        if (!FileSystemUtils.isFile(file))
            return null;
        try {
            byte[] data = FileSystemUtils.read(file);
            return new String(data, FileSystemUtils.UTF8_CHARSET);
        } catch (Exception e) {
            Log.e(TAG, "Failed to read cache file: " + file, e);
        }
        return null;
    }

    /**
     * Resolve the resource paths relative to the given full URL including base
     *
     * @param html HTML string
     * @param baseUrl Full URL including context (e.g.
     *            http://server/path/to/something.html)
     * @return HTML with resolved resource paths
     */
    private String resolveResourceUrls(String html, String baseUrl) {
        StringBuilder sb = new StringBuilder();
        int pos = 0, start;
        // A light scan, not a full HTML parse. Each '<'...'>' span is treated as one tag, and text
        // between tags is copied unchanged.
        while ((start = html.indexOf('<', pos)) != -1) {
            int end = html.indexOf('>', start + 1);
            // An unterminated '<' ends the scan, and the remainder is appended as is after the
            // loop.
            if (end == -1)
                break;

            // Append everything up to the current tag
            sb.append(html, pos, start);
            pos = end + 1;

            // Determine if there's a path that needs to be resolved in this tag
            // Don't bother parsing comments
            String tag = html.substring(start, pos);
            if (!tag.startsWith("<!--")) {
                // Only double-quoted attributes are matched, and only the first occurrence of each
                // name in a tag. Single-quoted or unquoted values are left alone.
                for (String attr : URL_ATTRIBUTES) {
                    String search = attr + "=\"";
                    int begin = tag.indexOf(search);
                    if (begin == -1)
                        continue;
                    begin += search.length();
                    int fin = tag.indexOf('\"', begin);
                    if (fin == -1)
                        continue;
                    String path = tag.substring(begin, fin);
                    try {
                        path = resolveUrl(path, baseUrl);
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to resolve path: " + baseUrl
                                + " -> " + path);
                        // A path that cannot be resolved is kept unchanged rather than failing the
                        // whole page.
                        continue;
                    }
                    tag = tag.substring(0, begin) + path + tag.substring(fin);
                }
            }

            sb.append(tag);
        }
        // Append everything else after the last tag
        if (pos < html.length())
            sb.append(html, pos, html.length());
        return sb.toString();
    }

    /**
     * Resolve the resource URL relative to the given full URL including base
     *
     * @param resURL Resource URL, relatively or fully qualified
     * @param baseURL Full URL including context (e.g.
     *            http://server/path/to/something.html)
     * @return Full resource URL
     */
    private String resolveUrl(String resURL, String baseURL) throws Exception {
        // URLs that already have a scheme are returned as is. Root-relative paths keep their path
        // and take the protocol, host and port of the base.
        if (resURL.contains("://"))
            return resURL;
        URL base = new URL(baseURL);
        if (!resURL.startsWith("/")) {
            List<String> baseParts = new ArrayList<>(
                    Arrays.asList(base.getPath().split("/")));
            // split on a path that starts with "/" yields a leading empty element, which is
            // dropped here. The last element, the file name, is dropped next, leaving the
            // directories.
            if (!baseParts.isEmpty() && baseParts.get(0).isEmpty())
                baseParts.remove(0);
            if (!baseParts.isEmpty())
                baseParts.remove(baseParts.size() - 1);
            // Each leading ".." removes one directory. For example, base /a/b/c.html with
            // "../x.png" gives /a/x.png. Extra ".." segments beyond the root stay in the path.
            while (resURL.startsWith("..") && !baseParts.isEmpty()) {
                baseParts.remove(baseParts.size() - 1);
                int off = resURL.length() > 2 && resURL.charAt(2) == '/' ? 3 : 2;
                resURL = resURL.substring(off);
            }
            StringBuilder pathSb = new StringBuilder("/");
            for (String bp : baseParts)
                pathSb.append(bp).append('/');
            pathSb.append(resURL);
            resURL = pathSb.toString();
        }
        return new URL(base.getProtocol(), base.getHost(), base.getPort(),
               resURL).toString();
    }

    /**
     * Check if a cache update operation is currently underway
     *
     * @return True if in the process of updating the HTML cache
     */
    public boolean isBusy() {
        // loading covers the local cache write, and the manager covers the network fetch. A null
        // key is passed on to the manager as it is.
        if (loading)
            return true;
        String cacheKey = getCacheKey();
        return HtmlCacheManager.getInstance().isPending(cacheKey);
    }

    /**
     * Refresh the cached HTML for this file
     *
     * @param callback Callback invoked when refresh is complete
     * @return True if the refresh operation was queued, false if this file is
     *         busy with an existing refresh operation
     */
    public boolean refresh(final Runnable callback) {
        if (isBusy())
            return false;
        final File file = cacheFile();
        String cacheKey = getCacheKey();
        HtmlCacheManager.getInstance().request(
                cacheKey, content.getUid(), new HtmlCacheManager.HtmlCacheCallback() {
                    @Override
                    public void onHtmlFetched(String url, String html) {
                        // Runs on whatever thread the manager calls back on. isBusy is true only
                        // for the length of writeCache.
                        loading = true;
                        writeCache(url, html, file);
                        loading = false;
                        if (callback != null)
                            callback.run();
                    }
                });
        return true;
    }

    /**
     * Get the cache file for this external data
     *
     * @return Cache file
     */
    public File cacheFile() {
        return CachePaths.getCacheFileByName(
                content.getUid(), "html");
    }

    /**
     * Get the feed change associated with this viewer
     *
     * @return Feed change
     */
    public FeedChange getFeedChange() {
        return feedChange;
    }

    /**
     * Get the content item associated with this viewer
     *
     * @return Content item
     */
    public ExternalDataItem getContent() {
        return content;
    }

    /**
     * Get the key used to cache this file for internal tracking
     *
     * @return Cache key string
     */
    public String getCacheKey() {
        // A key from the feed change's external data, primary then secondary, wins over the
        // content's keys. Empty keys are normalised to null.
        String cacheKey = null;
        if (content != null) {
            cacheKey = content.getPrimaryKey();
            if (FileSystemUtils.isEmpty(cacheKey))
                cacheKey = content.getSecondaryKey();
        }
        if (feedChange != null && feedChange.externalData != null) {
            ExternalData eData = feedChange.externalData;
            String eDataKey = eData.getPrimaryKey();
            if (FileSystemUtils.isEmpty(eDataKey))
                eDataKey = eData.getSecondaryKey();
            if (!FileSystemUtils.isEmpty(eDataKey))
                cacheKey = eDataKey;
        }
        return FileSystemUtils.isEmpty(cacheKey) ? null : cacheKey;
    }

    /**
     * Load the contents of this external file into a {@link WebView}
     *
     * @param wv WebView
     * @return True if done loading, false if still loading or has not been
     *         downloaded yet
     */
    public boolean loadInto(WebView wv) {
        // Already loading or loaded?
        if (isBusy())
            return false;

        if (content == null || content.getToolName() == null)
            return false;

        String cacheKey = getCacheKey();
        if (FileSystemUtils.isEmpty(cacheKey))
            return false;

        // HTML not cached yet?
        String html = cachedHtml;
        // Placeholder HTML is rebuilt on every load and never kept in memory, so real content
        // shows as soon as it is cached.
        if (FileSystemUtils.isEmpty(html)) {
            boolean placeholder = false;
            html = readCache();
            if (FileSystemUtils.isEmpty(html)) {
                html = buildPlaceholderHtml();
                placeholder = true;
            }
            html = injectStylesheet(html);

            // Cache HTML to memory if not a placeholder
            if (!placeholder)
                cachedHtml = html;
        }

        // Load HTML into the web view
        String valid = FileSystemUtils.UTF8_CHARSET.name();
        String dataDir = "file://" + CachePaths.CACHE_DIR.getAbsolutePath() + "/";
        // Base URL is the cache directory, so the relative stylesheet link resolves to the written
        // CSS file.
        wv.loadDataWithBaseURL(dataDir, html, "text/html", valid, null);

        return true;
    }

    /**
     * Check if an update cycle is needed based on last-modified time
     *
     * @return True if a network refresh cycle is needed
     */
    public boolean needsUpdate() {
        if (isBusy())
            return false; // Currently loading/refreshing

        File file = cacheFile();
        String cacheKey = getCacheKey();
        if (FileSystemUtils.isEmpty(cacheKey))
            return false; // Don't know how to update this file yet
        if (!FileSystemUtils.isFile(file))
            return true; // File not downloaded yet
        if (feedChange == null)
            return false; // Can't determine current time

        // Check if the cached file is out of date
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            // Date is on the first line
            String date = br.readLine();
            // A missing or malformed header means the cache's age is unknown, so a refresh is
            // requested.
            if (date == null || !date.startsWith(COMMENT_OPEN))
                return true; // No date

            // Check the expiration date (if included)
            String[] parts = date.substring(COMMENT_OPEN.length(),
                    date.indexOf(COMMENT_CLOSE)).split(" \\| ");
            // The expiry is present only for placeholder files, as the third " | " field.
            if (parts.length > 2 && parts[2].startsWith("Expires: ")) {
                long ts = TimeUtils.parseTime(parts[2].split(" ")[1]);
                long now = new CoordinatedTime().getMilliseconds();
                if (now >= ts)
                    return true; // Expired
            }

            // Check if the server file has been modified since the last update
            long lastSync = TimeUtils.parseTime(parts[0]);
            // Refresh only when the server's change time is newer than the sync time recorded in
            // the header.
            return feedChange.getTimestamp() > lastSync;

        } catch (Exception e) {
            Log.e(TAG, "Failed to read cache file: " + file, e);
            // Any parse or read failure, including a header without a closing marker, triggers a
            // refresh.
            return true;
        }
    }

    private static class StyleSheet extends ArrayList<CssRule> {
        final Resources resources;

        StyleSheet(Resources res) {
            resources = res;
        }

        CssRule addRule(String selector) {
            CssRule rule = new CssRule(resources, selector);
            add(rule);
            return rule;
        }

        @Override
        @NonNull
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (CssRule r : this)
                r.appendTo(sb);
            return sb.toString();
        }
    }

    private static class CssRule {

        final Resources resources;
        final String selector;
        Map<String, String> declarations = new HashMap<>();

        CssRule(Resources res, String sel) {
            resources = res;
            selector = sel;
        }

        private float dimenToPx(int dimen) {
            float px = resources.getDimension(dimen);
            // Converts the resource's pixel size back to density-independent units, since the
            // WebView scales CSS px by the density itself. For example, 24px at density 2.0 gives
            // 12.
            return px / resources.getDisplayMetrics().density;
        }

        private String colorToCss(int color) {
            int c = resources.getColor(color);
            if (Color.alpha(c) == 255) {
                // Opaque colours are written as #RRGGBB. Locale.US in the other branch keeps the
                // decimal point as '.' in the alpha value.
                return String.format("#%06X", c & 0x00FFFFFF);
            } else {
                // CSS expects red, green, blue and an alpha between 0 and 1
                return String.format(Locale.US, "rgba(%d,%d,%d,%.3f)",
                        Color.red(c), Color.green(c),
                        Color.blue(c), Color.alpha(c) / 255f);
            }
        }

        void appendTo(StringBuilder sb) {
            sb.append(selector).append("{");
            // Declarations come from a HashMap, so their order is unspecified, and setting the
            // same property twice keeps only the last value.
            for (Map.Entry<String, String> e : declarations.entrySet()) {
                sb.append(e.getKey()).append(":")
                        .append(e.getValue()).append(";");
            }
            sb.append("}");
        }

        @Override
        @NonNull
        public String toString() {
            StringBuilder sb = new StringBuilder();
            appendTo(sb);
            return sb.toString();
        }

        CssRule declare(String name, String value) {
            declarations.put(name, value);
            return this;
        }

        CssRule backgroundColor(int color) {
            String css = colorToCss(color);
            return declare("background", css);
        }

        /**
         * Shares the "background" key with backgroundColor, so whichever is called later on a rule
         * wins.
         */
        CssRule backgroundImage(String image) {
            return declare("background", image);
        }

        CssRule color(int color) {
            String css = colorToCss(color);
            return declare("color", css);
        }

        CssRule fontSize(int sizeDimen) {
            float px = dimenToPx(sizeDimen);
            return pixelProperty("font-size", px);
        }

        CssRule margin(int marginDimen) {
            return marginDp(marginDimen, marginDimen,
                    marginDimen, marginDimen);
        }

        CssRule marginDp(int topDimen, int rightDimen,
                int bottomDimen, int leftDimen) {
            // Resource id 0 means no margin on that side. Otherwise the dp value is truncated to
            // whole pixels.
            return marginPx(
                    (int) (topDimen == 0 ? 0 : dimenToPx(topDimen)),
                    (int) (rightDimen == 0 ? 0 : dimenToPx(rightDimen)),
                    (int) (bottomDimen == 0 ? 0 : dimenToPx(bottomDimen)),
                    (int) (leftDimen == 0 ? 0 : dimenToPx(leftDimen)));
        }

        CssRule marginPx(int top, int right, int bottom, int left) {
            return declare("margin", top + "px " + right + "px " + bottom
                    + "px " + left + "px");
        }

        /**
         * Despite the name, this sets the top and bottom margins and zeroes the left and right
         * ones.
         */
        CssRule marginHorizontal(int sizeDimen) {
            int size = (int) dimenToPx(sizeDimen);
            return marginPx(size, 0, size, 0);
        }

        CssRule padding(int paddingDimen) {
            float px = (paddingDimen != 0)
                    ? dimenToPx(paddingDimen)
                    : 0;
            return pixelProperty("padding", px);
        }

        CssRule pixelProperty(String property, float value) {
            return declare(property, Math.round(value) + "px");
        }
    }
}
