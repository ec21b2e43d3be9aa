/*
 * Holds one pending publish of feed content: server, feed UID, times, type, content UID, name,
 * payload and the FeedChange. A file change and a map item each have a constructor; the map item
 * one creates an AddContentChange and serialises the CoT at once. A third constructor rebuilds a
 * stored request, parsing the change JSON through TypeAdapterRegistry with the feed from
 * FeedRepository2. toJSON and fromJSON define the stored form. The key (feed UID, "/", content
 * UID) gives the same content in the same feed one identity.
 */
package talvator.datasync;

import com.galdetix.android.importexport.CotSerializer;
import com.galdetix.android.maps.MapItem;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.model.json.FileContent;
import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.android.missionapi.model.json.MapItemContent;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A content change made to a feed that waits to be published (offline, or until its request
 * succeeds): the change, and the CoT or file it publishes.
 */
public class ContentRequest {

    /** What the request publishes: a CoT event (data is its XML) or a file (data is its path) */
    public enum RequestType {
        /**
         * toJSON stores the constant's name and fromJSON reads it with valueOf, so renaming a
         * constant breaks stored requests.
         */
        COT, FILE
    }

    /** Connect string of the feed's server */
    public final String server;
    /** UID of the feed */
    public final String feed;
    /** Time of the change */
    public final long timestamp;
    /** The feed's last sync time when the change was made */
    public final long lastSync;
    public final RequestType type;
    /** UID of the content (the hash of a file) */
    public final String uid;
    public final String name;
    /** CoT XML or local file path; empty when nothing is uploaded */
    public final String data;
    public final FeedChange change;
    /** Key of the request: feed and content */
    public final String key;

    /**
     * A change to a file of the feed
     */
    public ContentRequest(Feed feed, ContentFeedChange change, String name) {
        this.server = feed.getServerUrl();
        this.feed = feed.getUid();
        this.timestamp = change.getTimestamp();
        // Taken from feed.Y() at the time the request is built.
        this.lastSync = feed.Y();
        this.type = RequestType.FILE;
        this.uid = change.getContentUid();
        this.name = name;
        ChangeData content = change.getContent();
        // Only FileContent gives a path; other content leaves data null, so isLocal is false.
        this.data = content instanceof FileContent
                ? ((FileContent) content).getFilePath() : null;
        this.change = change;
        this.key = makeKey(this.feed, this.uid);
    }

    /**
     * A map item added to the feed (data is its CoT)
     */
    public ContentRequest(Feed feed, MapItem item) {
        this.server = feed.getServerUrl();
        this.feed = feed.getUid();
        // The change is built and stamped with the current time first, because timestamp is read
        // from it.
        this.change = new AddContentChange(feed, new MapItemContent(feed, item));
        this.change.setTimestamp(CoordinatedTime.currentTimeMillis());
        this.timestamp = change.getTimestamp();
        this.lastSync = feed.Y();
        this.type = RequestType.COT;
        this.uid = item.getUID();
        this.name = item.getTitle();
        // The CoT XML is captured now; later edits to the map item are not in this request.
        this.data = CotSerializer.toCotEvent(item).toString();
        this.key = makeKey(this.feed, this.uid);
    }

    /**
     * A request as it was stored
     *
     * @param change JSON of the change
     */
    public ContentRequest(String server, String feed, long timestamp, long lastSync,
            RequestType type, String uid, String name, String data, String change) {
        this.server = server;
        this.feed = feed;
        this.timestamp = timestamp;
        this.lastSync = lastSync;
        this.type = type;
        this.uid = uid;
        this.name = name;
        this.data = data;
        // A null or empty change string gives a null change, which makes isValid false.
        this.change = FileSystemUtils.isEmpty(change) ? null
                : TypeAdapterRegistry.getInstance().read(FeedChange.class,
                        FeedRepository2.getInstance().getFeed(feed),
                        new JSONData(change, false));
        this.key = makeKey(feed, uid);
    }

    public static String makeKey(String feedUid, String contentUid) {
        // makeKey("f1", "abc") gives "f1/abc"; a null part appears as "null".
        return feedUid + "/" + contentUid;
    }

    /** Keys of the feed's requests for these contents */
    public static Set<String> makeKeys(String feedUid, Set<String> contentUids) {
        Set<String> keys = new HashSet<>();
        for (String uid : contentUids)
            keys.add(makeKey(feedUid, uid));
        return keys;
    }

    public boolean isValid() {
        // Server, feed, uid, type and change are required; data may be empty.
        return !FileSystemUtils.isEmpty(server) && !FileSystemUtils.isEmpty(feed)
                && !FileSystemUtils.isEmpty(uid) && type != null && change != null;
    }

    /**
     * @return True if the request holds local content to upload
     */
    public boolean isLocal() {
        return !FileSystemUtils.isEmpty(data);
    }

    /**
     * @return JSON of the change
     */
    public String getChange() {
        // Written without state, so UI flags are not stored.
        return change != null ? change.toJSON(false).toString() : null;
    }

    JSONObject toJSON() throws JSONException {
        // name is stored as "title", data as "content" and timestamp as "time". JSONObject.put
        // with a null value leaves the key out, and fromJSON's optString then gives null again.
        return new JSONObject().put("server", server).put("feed", feed)
                .put("time", timestamp).put("lastSync", lastSync)
                .put("type", type.toString()).put("uid", uid).put("title", name)
                .put("content", data).put("change", getChange());
    }

    static ContentRequest fromJSON(JSONObject json) throws JSONException {
        // The first six keys are required and throw JSONException when missing; valueOf throws
        // IllegalArgumentException for an unknown type name.
        return new ContentRequest(json.getString("server"), json.getString("feed"),
                json.getLong("time"), json.getLong("lastSync"),
                RequestType.valueOf(json.getString("type")), json.getString("uid"),
                json.optString("title", null), json.optString("content", null),
                json.optString("change", null));
    }

    @Override
    public String toString() {
        return type + " " + name + " (" + key + ")";
    }
}
