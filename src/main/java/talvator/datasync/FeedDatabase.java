/*
 * Keeps a table of subscribed feeds in an SQLite file and mirrors it in an in-memory map keyed by
 * feed uid. The constructor opens the database on a single background thread, retrying each second
 * until it opens. It then runs the caller's callback on the UI thread, purges expired feeds, and
 * tells the user if a legacy file was migrated or a corrupt file was discarded. Feed persistence,
 * deletes, generic insert, update and delete, and raw SQL are queued on that same thread and run
 * in submission order under LOCK, which guards the database handle. The map is guarded by the
 * instance monitor, so reads such as getFeeds never wait on database work.
 */
package talvator.datasync;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;

import atak.core.adb;
import atak.core.akb;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.time.CoordinatedTime;
import com.galdetix.database.CursorIface;
import com.galdetix.database.DatabaseIface;
import com.galdetix.database.StatementIface;
import com.galdetix.net.AtakAuthenticationCredentials;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FeedDatabase implements FeedListSource, akb {
    private static final String TAG = "FeedDatabase";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_FEEDS = "feeds";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_UID = "uid";
    private static final String COLUMN_SERVER = "server";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_DESCRIPTION = "description";
    private static final String COLUMN_CREATOR_UID = "creatorUID";
    private static final String COLUMN_CREATE_TIME = "createTime";
    private static final String COLUMN_TOOL = "tool";
    private static final String COLUMN_PASSWORD_PROTECTED = "passwordProtected";
    private static final String COLUMN_VISIBLE = "visible";
    private static final String COLUMN_JSON = "json";

    private static final File DATABASE_DIR = FileSystemUtils.getItem("Databases");
    /**
     * Read only during migration and then deleted; all live data goes to DATABASE_FILE.
     */
    private static final File LEGACY_DATABASE_FILE = new File(DATABASE_DIR, "datasync.sqlite");
    private static final File DATABASE_FILE = new File(DATABASE_DIR, "datasync2.sqlite");

    /**
     * Set by the constructor to the most recently created instance; getInstance returns null until
     * one exists.
     */
    private static FeedDatabase instance;
    /**
     * Guards the database handle and every statement run on it; where both are needed it is taken
     * before the instance monitor that guards feedsByUid.
     */
    private static final Object LOCK = new Object();

    private DatabaseIface database;
    /**
     * Set on the background thread while opening and read on the UI thread after the post to
     * choose the dialog message; upgraded wins when both are set.
     */
    private boolean upgraded, corrupted;

    /**
     * Mirror of the feeds table; persistFeed uses it to choose UPDATE or INSERT, so it must
     * reflect the table before any feed is persisted.
     */
    private final Map<String, Feed> feedsByUid = new HashMap<>();
    /**
     * One thread, so queued tasks run one at a time in the order they were submitted.
     */
    private final ExecutorService persistExecutor = Executors
            .newSingleThreadExecutor(new LowPriorityThreadFactory("FeedDatabase-persist"));

    public FeedDatabase(final MapView mapView, final Runnable callback) {
        // Published before the database opens: query returns null until then, while tasks queued
        // through runAsync wait behind the opening task below.
        instance = this;

        // The opening loop is the first task on the single-thread executor, so every later queued
        // task runs only after it finishes.
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Retry until the database opens
                while (database == null) {
                    // openDatabase leaves database null on each early failure, including a corrupt
                    // file it has just deleted, so the next pass starts with a fresh file.
                    synchronized (LOCK) {
                        openDatabase();
                    }
                    if (database == null) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception ignore) {
                        }
                    }
                }

                // Callback on the UI thread
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after loadFeeds has filled the map from the table, so the callback
                        // and the expiry purge both see the stored feeds.
                        callback.run();

                        // Check if old feeds need to be cleared
                        deleteExpiredFeeds();

                        // Inform the user of database conditions
                        if (!upgraded && !corrupted)
                            return;

                        DialogBuilder b = new DialogBuilder();
                        b.setTitle(R.string.app_name);
                        if (upgraded)
                            b.setMessage(R.string.feed_database_upgraded_msg);
                        else if (corrupted)
                            b.setMessage(R.string.feed_database_corrupted_msg);
                        // The positive button broadcasts the intent that opens the feed hierarchy;
                        // cancel only closes the dialog.
                        b.setPositiveButton(R.string.view_feeds,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int w) {
                                        // Open the feeds tool
                                        AtakBroadcast.a().a(
                                                DataSyncUtils.createManageHierarchyIntent());
                                    }
                                });
                        b.setNegativeButtonRes(R.string.cancel);
                        b.show();
                    }
                });
            }
        });
    }

    @Override
    public void dispose() {
        // Taking LOCK waits for any statement in progress; tasks still queued afterwards find
        // database null and log or return without touching the file.
        synchronized (LOCK) {
            if (database != null)
                database.close();
            database = null;
        }
    }

    public static FeedDatabase getInstance() {
        return instance;
    }

    private void openDatabase() {
        // Cleared first so every early return below leaves the handle null, which the
        // constructor's loop reads as a reason to try again.
        database = null;

        // Make sure database directory exists
        File dir = DATABASE_DIR;
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "Failed to make database directory: " + dir);
            return;
        }

        File f = DATABASE_FILE;
        // Checked before opening, since opening creates the file; false means the schema must be
        // built below.
        boolean exists = f.exists();
        try {
            DatabaseIface db = com.galdetix.database.c
                    .b(f.getAbsolutePath());
            // A null handle marks the file corrupted and deletes it, so the next attempt starts
            // empty.
            if (db == null) {
                corrupted = true;
                FileSystemUtils.delete(f);
                Log.e(TAG, "Failed to create database: " + f);
                return;
            }

            AtakAuthenticationCredentials cred = com.galdetix.net.b
                    .a("APK_DOWNLOADER", "com.galdetix.app");
            if (cred != null && !FileSystemUtils.isEmpty(cred.password)) {
                String pragma = "PRAGMA key = '"
                        + cred.password.replace("'", "''") + "'";
                db.execute(pragma, null);
            }

            CursorIface result = null;
            try {
                // Counting sqlite_master forces a real read of the file, and a failed read throws
                // SQLiteException, handled below as corruption; count stays -1 only if no row came
                // back, which is just logged.
                result = db.query("SELECT count(*) FROM sqlite_master", null);
                long count = -1;
                while (result.moveToNext())
                    count = result.getLong(0);
                if (count == -1) {
                    Log.d(TAG, "database error");
                }
            } catch (SQLiteException e) {
                Log.d(TAG, "Corrupt database", e);
                corrupted = true;
                db.close();
                // Returning with database null makes the constructor retry, and that pass takes
                // the !exists branch and builds a fresh schema.
                FileSystemUtils.delete(DATABASE_FILE);
                return;
            } finally {
                if (result != null)
                    result.close();
            }

            // Create the table
            if (!exists) {
                db.execute("CREATE TABLE feeds (" +
                                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                COLUMN_UID + " TEXT, " +
                                COLUMN_SERVER + " TEXT, " +
                                COLUMN_NAME + " TEXT, " +
                                COLUMN_DESCRIPTION + " TEXT, " +
                                COLUMN_CREATOR_UID + " TEXT, " +
                                COLUMN_CREATE_TIME + " INTEGER, " +
                                COLUMN_TOOL + " TEXT, " +
                                COLUMN_PASSWORD_PROTECTED + " TEXT, " +
                                COLUMN_VISIBLE + " TEXT, " +
                                COLUMN_JSON + " TEXT" +
                                ")",
                        null);
                // The offline publisher's table lives in the same file and is created together
                // with the feeds table.
                db.execute(OfflinePublisher.getCreateTableSql(), null);

                int major, minor;
                major = adb.a(db);
                minor = adb.b(db);
                // The spatial metadata call depends on the version from adb: 4.1 or 5.0 use
                // InitSpatialMetadata(1), while 4.0 or 3.x use the form without an argument.
                if (major > 4 || (major == 4 && minor >= 1))
                    db.execute("SELECT InitSpatialMetadata(1)", null);
                else
                    db.execute("SELECT InitSpatialMetadata()", null);

                // The version is written only for a new file; existing files keep theirs.
                db.setVersion(DATABASE_VERSION);
            }
            try {
                // Check database version
                int version = db.getVersion();
                // A newer on-disk version is only logged; opening continues.
                if (DATABASE_VERSION < version) {
                    Log.e(TAG, "Database version is newer than supported"
                            + " (expected <= " + DATABASE_VERSION
                            + ", found " + version + ")");
                }
            } catch (Exception ignored) {
            }

            // Assigned before migration and loading, because persistFeed and loadFeeds both return
            // early while database is null.
            database = db;

            // Transfer any feeds from legacy database to the new one
            for (Feed feed : readLegacyFeeds())
                persistFeed(feed);

            // Load all feeds from the database
            loadFeeds();
        } catch (Exception e) {
            // Any other failure is logged; if it came before database was assigned, the
            // constructor's loop tries again.
            Log.e(TAG, "Failed to load database: " + f, e);
        }
    }

    /**
     * Putting this inside of the feeds collection
     * @param feed Feed to persist
     */
    private void persistFeed(final Feed feed) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Determine feed JSON
                if (feed == null)
                    return;
                // A null feed or a null result from feed.a(false) skips the write; otherwise the
                // result's text fills the json column, which loadFeeds later parses back.
                JSONData data = feed.a(false);
                if (data == null)
                    return;

                synchronized (LOCK) {
                    // Make sure the database is ready
                    if (database == null) {
                        Log.e(TAG, "Cannot persist feed " + feed +
                                ", database failed to initialize.");
                        return;
                    }

                    // Insert or update the row
                    StatementIface stmt = null;
                    try {
                        database.beginTransaction();

                        // The map, not the table, decides between UPDATE and INSERT, so the map
                        // must mirror the table for the right statement to be chosen.
                        if (feedsByUid.containsKey(feed.uid)) {
                            stmt = database.compileStatement(
                                    "UPDATE feeds SET " +
                                            "server = ?, " +
                                            "name = ?, " +
                                            "description = ?, " +
                                            "creatorUID = ?, " +
                                            "createTime = ?, " +
                                            "tool = ?, " +
                                            "passwordProtected = ?, " +
                                            "visible = ?, " +
                                            "json = ? WHERE uid = ?");
                        } else {
                            stmt = database.compileStatement(
                                    "INSERT INTO feeds(" +
                                            "server, name, description, " +
                                            "creatorUID, createTime, tool, " +
                                            "passwordProtected, visible, json, " +
                                            "uid) VALUES (" +
                                            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?" +
                                            ")");
                        }

                        // Both statements put uid in the tenth placeholder, as the WHERE value for
                        // UPDATE and the last column for INSERT, so one binding sequence serves
                        // both.
                        stmt.bind(1, feed.serverUid);
                        stmt.bind(2, feed.name);
                        stmt.bind(3, feed.d_2);
                        stmt.bind(4, feed.creatorUid);
                        stmt.bind(5, feed.i_2);
                        stmt.bind(6, feed.f);
                        // Flags are stored as the text true or false in TEXT columns.
                        stmt.bind(7, String.valueOf(feed.isPasswordProtected()));
                        stmt.bind(8, String.valueOf(feed.isVisible()));
                        stmt.bind(9, data.toString());
                        stmt.bind(10, feed.uid);

                        stmt.execute();
                        database.setTransactionSuccessful();

                        // The map changes only after the statement succeeds, so a failed write
                        // leaves containsUid unchanged.
                        synchronized (FeedDatabase.this) {
                            feedsByUid.put(feed.uid, feed);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to persist feed " + feed.name, e);
                    } finally {
                        if (stmt != null)
                            stmt.close();
                        // Ends the transaction on every path; after a failure it was never marked
                        // successful.
                        database.endTransaction();
                    }
                }
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread, here inside openDatabase; each row's json text
     * goes through Feed.j and is stored by uid, so a later row with the same uid replaces an
     * earlier one.
     */
    private void loadFeeds() {
        synchronized (LOCK) {
            if (database == null)
                return;
            CursorIface result = null;
            try {
                database.beginTransaction();
                result = database.query("SELECT * FROM feeds", null);
                while (result.moveToNext()) {
                    String json = result.getString(
                            result.getColumnIndex(COLUMN_JSON));
                    Feed feed = Feed.j(
                            new JSONData(json, false));
                    synchronized (this) {
                        feedsByUid.put(feed.uid, feed);
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                // One unreadable row stops the loop, leaving only the rows read before it in the
                // map.
                Log.e(TAG, "Failed to read feeds", e);
            } finally {
                if (result != null)
                    result.close();
                database.endTransaction();
            }
        }
    }

    /**
     * Queued like every write; the uid leaves the map only after the DELETE succeeds, so
     * containsUid still reports it until this task has run.
     */
    private void deleteFeedRow(final String uid) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    if (database == null)
                        return;
                    StatementIface stmt = null;
                    try {
                        database.beginTransaction();
                        stmt = database.compileStatement(
                                "DELETE FROM feeds WHERE uid = ?");
                        stmt.bind(1, uid);
                        stmt.execute();
                        database.setTransactionSuccessful();
                        synchronized (FeedDatabase.this) {
                            feedsByUid.remove(uid);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to remove collection " + uid, e);
                    } finally {
                        if (stmt != null)
                            stmt.close();
                        database.endTransaction();
                    }
                }
            }
        });
    }

    /**
     * Byte arrays and boxed Integer, Long and Double bind with their own types; anything else,
     * such as a Boolean or Float, is bound as its String.valueOf text, e.g. Boolean.TRUE becomes
     * true.
     */
    private void bindValue(StatementIface stmt, int i, Object value) {
        if (value instanceof byte[])
            stmt.bind(i, (byte[]) value);
        else if (value instanceof Integer)
            stmt.bind(i, (int) value);
        else if (value instanceof Long)
            stmt.bind(i, (long) value);
        else if (value instanceof Double)
            stmt.bind(i, (double) value);
        else
            stmt.bind(i, String.valueOf(value));
    }

    private void deleteExpiredFeeds() {
        // Check if feeds are set to be deleted after X days
        int days = DataSyncPreferences.getInt2("datasyncAutoDeleteThreshold", -1);
        // e.g. 30 days gives 30 * 86400 * 1000 = 2,592,000,000 ms.
        long msThreshold = days > 0 ? days * 86400 * 1000L : -1;
        // currentTime is the cutoff, now minus the threshold; feeds whose feed.X() value is zero
        // or negative are never purged.
        long currentTime = new CoordinatedTime().getMilliseconds() - msThreshold;

        // Find feeds that exceed the lifetime threshold
        for (Feed feed : getFeeds()) {
            long create = feed.X();
            if (msThreshold > 0 && create > 0 && create < currentTime)
                // Delete the expired feed
                LocalContentManager.deleteMissionCompletely(feed);
        }
    }

    /**
     * Deleting the file and its -journal companion makes migration happen once; upgraded then
     * selects the upgrade message in the constructor's dialog.
     */
    private List<Feed> readLegacyFeeds() {
        File legacyDB = LEGACY_DATABASE_FILE;
        if (!legacyDB.exists())
            return new ArrayList<>();
        LegacyFeedDatabase db = new LegacyFeedDatabase(legacyDB);
        List<Feed> feeds = db.getFeeds();
        db.dispose();
        FileSystemUtils.delete(legacyDB);
        FileSystemUtils.delete(new File(legacyDB.getAbsolutePath()
                + "-journal"));
        upgraded = true;
        return feeds;
    }

    /**
     * Shared path for insert, update and delete: values bind in list order to placeholders 1 to n,
     * and failures are only logged.
     */
    private void executeStatement(final String statement,
                                  final List<Object> values) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    if (database == null)
                        return;

                    StatementIface stmt = null;
                    try {
                        database.beginTransaction();
                        stmt = database.compileStatement(statement);
                        for (int i = 0; i < values.size(); i++)
                            bindValue(stmt, i + 1, values.get(i));
                        stmt.execute();
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to execute statement", e);
                    } finally {
                        if (stmt != null)
                            stmt.close();
                        database.endTransaction();
                    }
                }
            }
        });
    }

    /**
     * Insert a row into a table
     * @param table Table to insert into
     * @param values Column values
     */
    public void insert(String table, ContentValues values) {
        // Column names and placeholders are built in the same loop as the params, so they stay
        // aligned; e.g. {a=1, b=x} gives INSERT INTO t(a, b) VALUES (?, ?) with params [1, x], in
        // valueSet order.
        StringBuilder insert = new StringBuilder();
        insert.append("INSERT INTO ").append(table).append("(");
        StringBuilder valuesBuilder = new StringBuilder(" VALUES (");
        List<Object> params = new ArrayList<>();
        for (Map.Entry<String, Object> value : values.valueSet()) {
            insert.append(value.getKey()).append(", ");
            valuesBuilder.append("?, ");
            params.add(value.getValue());
        }
        // Deleting the last two characters drops the trailing comma and space.
        insert.delete(insert.length() - 2, insert.length()).append(")");
        valuesBuilder.delete(valuesBuilder.length() - 2,
                valuesBuilder.length()).append(")");
        insert.append(valuesBuilder);
        executeStatement(insert.toString(), params);
    }

    public void addFeed(Feed feed) {
        if (feed == null)
            return;
        addFeeds(Collections.singletonList(feed));
    }

    public void addFeeds(final List<Feed> feed) {
        if (FileSystemUtils.isEmpty(feed))
            return;

        // Add to database
        runAsync(new Runnable() {
            @Override
            public void run() {
                for (Feed f : feed)
                    persistFeed(f);
            }
        });
    }

    /**
     * Query database
     * @param table Table
     * @param columns Columns to return
     * @param where Where query
     * @param args Where query arguments
     * @return Database cursor
     */
    public CursorIface query(String table, String[] columns, String where,
            String... args) {
        // Unlike the writes, this runs on the caller's thread and returns the cursor left open for
        // the caller; it is null when the database is not open.
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");

        if (columns != null) {
            for (String column : columns)
                query.append(column).append(", ");
            // e.g. {a, b} gives SELECT a, b; null columns give SELECT *.
            query.delete(query.length() - 2, query.length());
        } else
            query.append("*");

        query.append(" FROM ").append(table);

        // WHERE is added only when both where and args are non-null.
        if (where != null && args != null)
            query.append(" WHERE ").append(where);

        synchronized (LOCK) {
            if (database != null)
                return database.query(query.toString(), args);
        }
        return null;
    }

    public void removeFeed(Feed feed) {
        if (feed != null)
            removeFeedByUid(feed.uid);
    }

    public void removeFeedByUid(String uid) {
        if (uid != null)
            deleteFeedRow(uid);
    }

    /**
     * A task queued here runs after every task already queued, including pending writes.
     */
    public void runAsync(Runnable run) {
        persistExecutor.execute(run);
    }

    public void update(String table, ContentValues values, String where,
            Object... args) {
        // SET placeholders come first and where arguments after, matching their order in the SQL;
        // e.g. {name=x} with where uid = ? and args [u] gives UPDATE t SET name = ? WHERE uid = ?
        // with params [x, u].
        StringBuilder update = new StringBuilder();
        update.append("UPDATE ").append(table).append(" SET ");
        List<Object> params = new ArrayList<>();
        for (Map.Entry<String, Object> value : values.valueSet()) {
            update.append(value.getKey()).append(" = ?, ");
            params.add(value.getValue());
        }
        update.delete(update.length() - 2, update.length());
        if (where != null) {
            update.append(" WHERE ").append(where);
            // args are ignored when where is null.
            if (args != null)
                params.addAll(Arrays.asList(args));
        }
        executeStatement(update.toString(), params);
    }

    @Override
    public synchronized List<Feed> getFeeds() {
        // Returns a copy so callers can iterate while queued tasks change the map.
        return new ArrayList<>(feedsByUid.values());
    }

    public synchronized Set<String> getUids() {
        return new HashSet<>(feedsByUid.keySet());
    }

    public boolean containsFeed(Feed feed) {
        // feed must be non-null; only its uid is checked.
        return containsUid(feed.uid);
    }

    /**
     * Check if a feed/mission is already signed up for
     *
     * @param uid The feed UID
     * @return True if feed UID exists
     */
    public synchronized boolean containsUid(String uid) {
        return feedsByUid.containsKey(uid);
    }

    /**
     * Delete rows using the chosen argument
     * @param table Table to delete from
     * @param where Where to delete
     * @param args Delete arguments
     */
    public void delete(String table, String where, String... args) {
        // e.g. where uid = ? with args [u] gives DELETE FROM t WHERE uid = ?; like the other
        // writes it runs later on the executor.
        StringBuilder delete = new StringBuilder();
        delete.append("DELETE FROM ").append(table);
        List<Object> params = new ArrayList<>();
        if (where != null)
            delete.append(" WHERE ").append(where);
        if (args != null)
            params.addAll(Arrays.asList(args));
        executeStatement(delete.toString(), params);
    }

    public void reset() {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Close, delete, clear and reopen all hold LOCK, so no other statement runs
                // against a half-reset database; openDatabase is tried once here, outside the
                // retry loop, and a failure leaves database null.
                synchronized (LOCK) {
                    if (database != null)
                        database.close();
                    FileSystemUtils.deleteFile(DATABASE_FILE);
                    synchronized (FeedDatabase.this) {
                        feedsByUid.clear();
                    }
                    openDatabase();
                }
            }
        });
    }

    /**
     * Command to run a custom SQL statement on the database
     * @param sql SQL statement
     */
    public void execSql(final String sql) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    if (database != null) {
                        // The raw SQL runs inside a transaction; a failure is logged and the
                        // transaction is ended without being marked successful.
                        database.beginTransaction();
                        try {
                            database.execute(sql, null);
                            database.setTransactionSuccessful();
                        } catch (Exception e) {
                            Log.e(TAG, "Failed to execute statement: "
                                    + sql, e);
                        }
                        database.endTransaction();
                    }
                }
            }
        });
    }
}
