/*
 * Imports a parsed Feed from a file into the FeedRepository2 singleton. When a feed with the same
 * uid already exists, that feed is updated from the parsed one and its local subscription follows
 * changes in the server-subscribed flag. Otherwise the parsed feed itself is synced and, if
 * flagged on the server, subscribed. containsContent gives subclasses a cheap marker check on the
 * start of a file. getContentMIME reports the configured MIME pair, and getDestinationPath builds
 * a timestamped file name under the "tmp" item.
 */
package talvator.datasync;

import android.util.Pair;

import atak.core.lk;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class FeedImporter extends lk {

    private static final String LOG_TAG = "FeedImporter";

    /**
     * Kept so getContentMIME and subclasses can report the type pair; label is also passed to the
     * superclass.
     */
    protected final String mimeType, mimeSubtype, label;

    public FeedImporter(String mimeType, String mimeSubtype, String label) {
        super(label, null, "Feed Importer", DataSyncUtils.getDrawableResource(R.drawable.ic_menu_datasync_white));
        this.mimeType = mimeType;
        this.mimeSubtype = mimeSubtype;
        this.label = label;
    }

    /**
     * Password-protected feeds are never marked subscribed here; a FeedPasswordUpdater prompt is
     * opened instead, and setSubscribed(true) is used only for open feeds.
     */
    private void subscribeFeed(Feed feed) {
        feed.a1(false);
        if (feed.isPasswordProtected())
            new FeedPasswordUpdater(feed).promptPassword(true);
        else
            feed.setSubscribed(true);
    }

    protected boolean containsContent(File file, String check) {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(
                new FileInputStream(file)))) {
            // A single read into a 1024-char buffer means only the start of the file is searched,
            // possibly less if read returns early; a marker at offset 2000 is not found and the
            // method returns false.
            char[] buf = new char[1024];
            final int read = br.read(buf);
            // An empty file makes read return -1, which is treated as no match.
            if (read < 1) {
                Log.d(LOG_TAG, "Failed to read txt stream");
                return false;
            }
            if (String.valueOf(buf, 0, read).contains(check)) {
                Log.d(LOG_TAG, "Match Mission content: " + check
                        + " for file " + file);
                return true;
            }
            Log.d(LOG_TAG, "Failed to match Mission content for file " + file);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to match Mission file: "
                    + file.getAbsolutePath(), e);
        }
        return false;
    }

    protected void importFeed(File file, Feed feed) {
        // Invalid feeds are logged and ignored, so the repository is never touched for them.
        if (!feed.isValid()) {
            Log.w(LOG_TAG,
                    "Cannot import mission invalid mission file: " + file);
            return;
        }
        FeedRepository2 repo = FeedRepository2.getInstance();
        Feed existingFeed = repo.getFeed(feed.getUid());
        if (existingFeed != null) {
            // Both flags are taken before the calls below touch existingFeed, so they compare its
            // prior server state with the imported one: existing true and imported false gives
            // unsubscribe, the reverse gives subscribe, and equal states skip.
            boolean unsubscribe = existingFeed.isSubscribedOnServer()
                    && !feed.isSubscribedOnServer();
            boolean subscribe = !existingFeed.isSubscribedOnServer()
                    && feed.isSubscribedOnServer();
            Log.d(LOG_TAG, "Updating feed: " + feed + ", from file: " + file);
            existingFeed.e1(feed, false);
            // Both paths call subscribeAndSync(true, false) before adjusting the local
            // subscription.
            existingFeed.subscribeAndSync(true, false);
            if (unsubscribe) {
                Log.d(LOG_TAG,
                        "Unsubscribing to existing mission: " + file);
                existingFeed.setSubscribed(false);
            } else if (subscribe) {
                Log.d(LOG_TAG, "Subscribing to existing mission: " + file);
                subscribeFeed(existingFeed);
            } else
                Log.d(LOG_TAG, "Skipping existing mission: " + file);
        } else {
            Log.d(LOG_TAG, "Importing mission: " + feed + ", from file: "
                    + file);
            // A feed with an unknown uid is used as is, not copied into another object.
            feed.subscribeAndSync(true, false);
            if (feed.isSubscribedOnServer()) {
                Log.d(LOG_TAG, "Subscribing to mission: " + file);
                subscribeFeed(feed);
            }
        }
    }

    @Override
    public Pair<String, String> getContentMIME() {
        return new Pair<>(mimeType, mimeSubtype);
    }

    @Override
    public File getDestinationPath(File source) {
        // Only a real file with a non-empty name is renamed; anything else is returned unchanged.
        if (FileSystemUtils.isFile(source)
                && !FileSystemUtils.isEmpty(source.getName())) {
            // For "mission.xml" and ext "xml" this gives "mission" plus the millisecond time, such
            // as "mission12345", which does not end in "xml", so ".xml" is added.
            String name = FileSystemUtils.stripExtension(source.getName())
                    + System.currentTimeMillis();
            if (!FileSystemUtils.isEmpty(getExt())
                    && !name.endsWith(getExt())) {
                Log.d(LOG_TAG,
                        "Added extension to destination path: " + name);
                name += "." + getExt();
            }
            source = new File(FileSystemUtils.getItem("tmp"), name);
        }
        return source;
    }
}
