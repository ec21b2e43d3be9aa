/*
 * Recognises zip files whose manifest names a mission and reacts once the file has been sorted.
 * match accepts only files the superclass accepts that also carry a mission_uid parameter. After
 * sorting, onFileSorted reads the parameters from the destination file: an unknown mission is
 * added to the repository from its server and name, and a known subscribed one is queried again.
 * getParameter reads the manifest entry as text and finds a parameter with a regular expression;
 * any failure reads as no value.
 */
package talvator.datasync;

import android.util.Pair;

import atak.core.lk;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.io.File;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Imports the data packages exported from a mission: the mission they name (parameters
 * "mission_uid", "mission_name", "mission_server") is made known here, and synced when it is
 * subscribed
 */
public class ImportExportListener extends lk {

    private static final String TAG = "ImportExportListener";
    private static final String MANIFEST = "MANIFEST/manifest.xml";

    public ImportExportListener() {
        super(".zip", null, "Mission Package",
                DataSyncUtils.getDrawableResource(R.drawable.ic_menu_datasync));
    }

    @Override
    public Pair<String, String> getContentMIME() {
        return new Pair<>("Mission Package", "application/zip");
    }

    @Override
    public boolean match(File file) {
        // A zip without a mission_uid in its manifest is left to other handlers.
        return super.match(file) && getParameter(file, "mission_uid") != null;
    }

    @Override
    protected void onFileSorted(File src, File dst, Set<lk.a> actions) {
        // Read from dst, the file's sorted location.
        String uid = getParameter(dst, "mission_uid");
        Feed feed = FeedRepository2.getInstance().getFeed(uid);
        if (feed == null) {
            String server = getParameter(dst, "mission_server");
            String name = getParameter(dst, "mission_name");
            // Without both server and name the unknown mission is not added.
            if (server == null || name == null)
                return;
            FeedRepository2.getInstance().addFeed(Feed.create(server, name));
        } else if (feed.isSubscribed())
            DataSyncUtils.getSyncManager().queryServer(feed, true, true);
    }

    /**
     * @return Value of a configuration parameter of the package, or null
     */
    private static String getParameter(File file, String name) {
        // try-with-resources closes the zip on every path.
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry(MANIFEST);
            if (entry == null)
                return null;
            String xml = new String(zip.getInputStream(entry).readAllBytes(),
                    FileSystemUtils.UTF8_CHARSET);
            // The attribute order must be name="…" then value="…" separated by one space; the
            // first match wins, and an empty value gives "" rather than null.
            Matcher m = Pattern.compile("name=\"" + name + "\" value=\"([^\"]*)\"")
                    .matcher(xml);
            return m.find() ? m.group(1) : null;
        } catch (Exception e) {
            // A missing file, a bad zip or a read error is logged at debug level and gives null.
            Log.d(TAG, "Not a mission package: " + file);
            return null;
        }
    }
}
