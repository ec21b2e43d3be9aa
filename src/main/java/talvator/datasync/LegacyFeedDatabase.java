/*
 * Reads feeds from the older "feeds" table. The constructor opens the database file, getFeeds
 * turns each row into a Feed and keeps the valid ones, and dispose closes the database, after
 * which getFeeds returns an empty list.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.galdetix.database.CursorIface;
import com.galdetix.database.DatabaseIface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the feeds kept by the earlier version of the feed database (table "feeds": each feed's
 * JSON, or its uid, server and name)
 */
public class LegacyFeedDatabase {

    private static final String TAG = "LegacyFeedDatabase";

    private DatabaseIface database;

    public LegacyFeedDatabase(File file) {
        database = com.galdetix.database.c.b(file.getAbsolutePath());
    }

    public List<Feed> getFeeds() {
        List<Feed> feeds = new ArrayList<>();
        // The database may be null, as it is after dispose; then the list is empty.
        if (database == null)
            return feeds;
        CursorIface c = null;
        try {
            c = database.query("SELECT * FROM feeds", null);
            // getColumnIndex gives -1 for a missing column, so older table layouts without json
            // still load.
            int json = c.getColumnIndex("json");
            int server = c.getColumnIndex("server");
            int name = c.getColumnIndex("name");
            while (c.moveToNext()) {
                Feed feed = null;
                // The JSON column is used when present and non-empty; otherwise the row needs both
                // server and name.
                if (json != -1 && !FileSystemUtils.isEmpty(c.getString(json)))
                    feed = Feed.j(new JSONData(c.getString(json), false));
                else if (server != -1 && name != -1)
                    feed = Feed.create(c.getString(server), c.getString(name));
                // Rows that give no feed or fail isValid are dropped.
                if (feed != null && feed.isValid())
                    feeds.add(feed);
            }
        } catch (Exception e) {
            // An error stops reading, and the feeds read so far are still returned.
            Log.e(TAG, "Failed to read legacy feeds", e);
        } finally {
            // The cursor is closed whether reading succeeded or failed.
            if (c != null)
                c.close();
        }
        return feeds;
    }

    public void dispose() {
        if (database != null)
            database.close();
        // Clearing the field makes a second dispose do nothing.
        database = null;
    }
}
