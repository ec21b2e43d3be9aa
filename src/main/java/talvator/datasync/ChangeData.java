/*
 * Base for feed content entries. Each keeps its feed, UID, creator, a millisecond timestamp,
 * hashtags and local flags for unread, deleted, remote and selected. Three constructors cover a
 * new local item (stamped now, created by this device), an item built from a ContentBase, and an
 * item read from JSONData, where a FeedChange fills in a missing creator and time. Status, read
 * state and deletion consult the feed: marking an item read spreads to related changes in its
 * changeLog, and delete hands the item to the feed before the local copy is marked deleted.
 * Equality and hashing rest on class and UID, and times are written as UTC ISO text.
 */
package talvator.datasync;

import android.graphics.drawable.Drawable;

import atak.core.fb;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.android.missionapi.model.json.MapItemContent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Something held in a feed: a map item, file, external data item, log entry or change. Keeps the
 * feed it belongs to, its UID, creator, time, hashtags and the local read/display state, and is
 * read from and written back to its JSON.
 */
public abstract class ChangeData implements TimeSortable {

    /** Oldest first; same time ordered by UID */
    public static final Comparator<ChangeData> COMPARATOR = new Comparator<ChangeData>() {
        // Ties on time fall back to UID text, where a null UID compares as "null", and then to
        // hashCode; for example two items at 1000 ms with UIDs "a" and "b" sort "a" first.
        @Override
        public int compare(ChangeData a, ChangeData b) {
            int c = Long.compare(a.timestamp, b.timestamp);
            if (c == 0)
                c = String.valueOf(a.uid).compareTo(String.valueOf(b.uid));
            return c != 0 ? c : Integer.compare(a.hashCode(), b.hashCode());
        }
    };

    /** The feed this belongs to */
    public Feed a_3;
    public String uid, creatorUid;
    /**
     * Milliseconds since the epoch; 0 means unknown, and p then returns null.
     */
    protected long timestamp;
    protected final fb hashtags = new fb(2);
    /**
     * remote marks published content: a ContentBase sets it from published, and JSON without the
     * flag leaves it true.
     */
    private boolean unread, deleted, remote, selected;

    protected ChangeData(Feed feed) {
        this.a_3 = feed;
        // New items are stamped with the current time and credited to this device.
        this.timestamp = System.currentTimeMillis();
        this.creatorUid = MapView.getDeviceUid();
    }

    protected ChangeData(Feed feed, ContentBase base) {
        // Starts from the new-item defaults, then copies the read and published state.
        this(feed);
        this.unread = base.unread;
        this.remote = base.published;
    }

    /**
     * @param change The change this content was read from, or null
     */
    protected ChangeData(Feed feed, JSONData json, FeedChange change) {
        this.a_3 = feed;
        this.uid = json.p("uid", null);
        // The change's creator is the fallback, or null when there is no change.
        this.creatorUid = json.p("creatorUid", change != null ? change.creatorUid : null);
        this.timestamp = json.x("timestamp") ? json.getLong("timestamp")
                : change != null ? change.getTimestamp() : 0;
        this.hashtags.addAll(json.getStrings("keywords"));
        this.unread = json.getBoolean("unread", false);
        this.deleted = json.getBoolean("deleted", false);
        this.remote = json.getBoolean("remote", true);
    }

    /**
     * @param withState Also write the local state (read, deleted)
     */
    public JSONData toJSON(boolean withState) {
        // The local flags are written only with withState, so JSON without them carries just
        // identity, creator, time and hashtags.
        JSONData json = new JSONData(true);
        json.set("uid", uid);
        json.set("creatorUid", creatorUid);
        // Written as ISO text by formatTime; for example 1500 ms ends in :01.500Z.
        json.set("timestamp", formatTime(timestamp));
        json.set("keywords", new ArrayList<>(hashtags));
        if (withState) {
            json.set("unread", unread);
            json.set("deleted", deleted);
            json.set("remote", remote);
        }
        return json;
    }

    /* ---- Identity ---- */

    public Feed getFeed() {
        return a_3;
    }

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return uid;
    }

    public String getName() {
        return getTitle();
    }

    /** Text shown under the title */
    public String getSummary() {
        return p();
    }

    /** Name of the feed this came from */
    public String getSource() {
        return a_3 != null ? a_3.getName() : null;
    }

    public String getCreatorUid() {
        return creatorUid;
    }

    public boolean isUploadedBySelf() {
        // False for a null creator; otherwise compares the creator with this device's UID.
        return creatorUid != null && creatorUid.equals(MapView.getDeviceUid());
    }

    /** File hash, for files */
    public String getHash() {
        return null;
    }

    /** File size, for files */
    public long getSize() {
        return 0;
    }

    public boolean isValid() {
        return uid != null;
    }

    /** True for a local item not yet published */
    public boolean n() {
        return !remote;
    }

    /** True when the item can be synced to the server */
    public boolean v(boolean includeLocal) {
        // Needs a UID, and either published content or includeLocal set.
        return isValid() && (remote || includeLocal);
    }

    /** True when this refers to the same item as the other one */
    public boolean isSameAs(ChangeData other) {
        // Different subclasses never match even with equal UIDs, and a null UID matches nothing
        // here.
        return other != null && getClass() == other.getClass()
                && uid != null && uid.equals(other.uid);
    }

    /* ---- Time ---- */

    public long getTimestamp() {
        return timestamp;
    }

    /** Time as ISO text */
    public String p() {
        return timestamp > 0 ? formatTime(timestamp) : null;
    }

    public void setTimestamp(long time) {
        this.timestamp = time;
    }

    /** Set the time from ISO text */
    public void setCreatedTime(String time) {
        this.timestamp = parseTime(time);
    }

    @Override
    public long getSortTime() {
        return timestamp;
    }

    /* ---- Display ---- */

    public int getIconColor() {
        return -1;
    }

    public Drawable getIconDrawable() {
        return null;
    }

    /**
     * Not downloaded is checked before unread, so a missing unread item shows AVAILABLE or
     * MISSING, never NEW.
     */
    public EntryStatus getStatus() {
        // Content the feed holds on the server but not here yet can be downloaded
        if (!isDownloaded())
            return remote && a_3 != null && a_3.hasContent(uid) ? EntryStatus.AVAILABLE
                    : EntryStatus.MISSING;
        if (unread)
            return EntryStatus.NEW;
        // Downloaded and read gives OK when published and OFFLINE when local only.
        return remote ? EntryStatus.OK : EntryStatus.OFFLINE;
    }

    public boolean isGroup() {
        return false;
    }

    public boolean goTo(boolean select) {
        return false;
    }

    /** True when the title, UID or a hashtag contains the text */
    public boolean matches(String text) {
        // Null or empty text matches everything; the comparison ignores case using US rules.
        if (text == null || text.isEmpty())
            return true;
        String t = text.toLowerCase(Locale.US);
        if (contains(getTitle(), t) || contains(uid, t))
            return true;
        for (String tag : hashtags)
            if (contains(tag, t))
                return true;
        return false;
    }

    private static boolean contains(String s, String lower) {
        return s != null && s.toLowerCase(Locale.US).contains(lower);
    }

    /* ---- Hashtags ---- */

    public fb getHashtags() {
        return new fb(hashtags);
    }

    /**
     * The old tags are cleared first, so passing null leaves the item with no hashtags.
     */
    public void setHashtags(fb tags) {
        hashtags.clear();
        if (tags != null)
            hashtags.addAll(tags);
    }

    public void setHashtags(List<String> tags) {
        setHashtags(new fb(tags));
    }

    public String getHashtagsText() {
        return android.text.TextUtils.join(" ", hashtags);
    }

    /** Words the item is found by: its hashtags */
    public Collection<String> getSearchKeywords() {
        return getHashtags();
    }

    /** Content other than a map item (files, logs, external data) */
    public boolean isNonFeedContent() {
        return !(this instanceof MapItemContent);
    }

    /* ---- Local state ---- */

    /** A content item is also unread while a change to it is */
    public boolean isUnread() {
        // Changes go by their own flag only; other items are also unread while the feed's
        // changeLog counts unread changes for their UID.
        return unread || !(this instanceof FeedChange) && a_3 != null
                && a_3.changeLog.getUnreadCount(getUid()) > 0;
    }

    /**
     * Marking a content item read also marks the changes to it read
     *
     * @return True when the state changed
     */
    public boolean setUnread(boolean unread) {
        // changed compares against isUnread, which counts related changes, so marking an item
        // unread while its changes are unread reports no change.
        boolean changed = isUnread() != unread;
        this.unread = unread;
        // Only marking read spreads to related changes; marking unread leaves them as they are.
        if (!unread && !(this instanceof FeedChange) && a_3 != null)
            for (FeedChange c : a_3.changeLog.getRelated(getUid()))
                c.setUnread(false);
        return changed;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * @return True when the state changed
     */
    public boolean setSelected(boolean selected) {
        boolean changed = this.selected != selected;
        this.selected = selected;
        return changed;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isRemote() {
        return remote;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    public boolean isDownloaded() {
        return true;
    }

    public boolean isMissing() {
        return !isDownloaded();
    }

    /** True when the content is in place locally */
    public boolean isApplied() {
        // Downloaded content that has been deleted does not count as applied.
        return isDownloaded() && !deleted;
    }

    public boolean isComplete() {
        return isDownloaded();
    }

    /** Clear the selection */
    public void reset() {
        selected = false;
    }

    /** Start downloading the content, true when started */
    public boolean J() {
        return false;
    }

    /** Remove the local copy of the content */
    public boolean deleteLocalContent() {
        // Here only the deleted flag is set, and the result is always true.
        deleted = true;
        return true;
    }

    /** Remove the item from its feed and its local copy */
    public boolean delete() {
        // The feed's H0 gets the item first when there is a feed; the result is then that of
        // deleteLocalContent.
        if (a_3 != null)
            a_3.H0(this);
        return deleteLocalContent();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ChangeData && isSameAs((ChangeData) o);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal items share a UID and so a hash, while an item without a UID
        // hashes by identity, since equals only matches it with itself.
        return uid != null ? uid.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + uid + ", " + getTitle() + "]";
    }

    /* ---- Time text ---- */

    private static SimpleDateFormat isoFormat() {
        // A new formatter is built on every call because SimpleDateFormat is not thread safe;
        // times are UTC with millisecond precision.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    public static String formatTime(long millis) {
        return isoFormat().format(new Date(millis));
    }

    /**
     * @return Milliseconds, 0 when the text is not an ISO time
     */
    public static long parseTime(String time) {
        if (time == null)
            return 0;
        try {
            // Text ending in Z with no fraction gets .000 added before the Z, so a time ending
            // T12:00:00Z is read as T12:00:00.000Z.
            String t = time.endsWith("Z") && time.indexOf('.') < 0
                    ? time.substring(0, time.length() - 1) + ".000Z" : time;
            return isoFormat().parse(t).getTime();
        } catch (ParseException e) {
            // Unparseable text gives 0, the same value as an unknown time.
            return 0;
        }
    }
}
