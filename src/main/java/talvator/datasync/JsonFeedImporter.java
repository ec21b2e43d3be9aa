/*
 * Imports feeds from JSON files. match accepts files containing the TYPE_MARKER text. When a file
 * is sorted, importFile reads it, parses it into a Feed and hands valid feeds to importFeed. Empty
 * files are skipped, and invalid feeds and read errors are only logged.
 */
package talvator.datasync;

import atak.core.lk;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public class JsonFeedImporter extends FeedImporter {

    public static final String MIME_TYPE = "application/json";
    public static final String FEED_TYPE_NAME = "Feed JSON";
    private static final String LOG_TAG2 = "JSONFeedImporter";
    /**
     * Matched as raw text, so the spacing and trailing comma must appear in the file exactly as
     * written.
     */
    public static final String TYPE_MARKER = "\"type\": \"JSON-DataSyncFeed\",";

    public JsonFeedImporter() {
        super(FEED_TYPE_NAME, MIME_TYPE, "json");
    }

    public void importFile(File file) {
        try {
            String json = FileSystemUtils.copyStreamToString(file);

            // An empty file is skipped silently, with no parse and no log.
            if (FileSystemUtils.isEmpty(json))
                return;

            Feed feed = Feed.j(new JSONData(json, false));
            if (!feed.isValid()) {
                Log.w(LOG_TAG2, "Cannot import mission invalid mission " +
                        "file: " + file);
                return;
            }
            super.importFeed(file, feed);
        } catch (IOException e) {
            Log.e(LOG_TAG2, "Cannot import mission file: " + file, e);
        }
    }

    @Override
    public boolean match(File file) {
        return super.containsContent(file, TYPE_MARKER);
    }

    @Override
    protected void onFileSorted(File customProviderDir, File file,
                             Set<lk.a> contentTypes) {
        super.onFileSorted(customProviderDir, file, contentTypes);
        // Imports only after the base class has finished its own sorting step.
        this.importFile(file);
    }
}
