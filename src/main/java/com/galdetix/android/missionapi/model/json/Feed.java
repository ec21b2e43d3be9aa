package com.galdetix.android.missionapi.model.json;

import android.graphics.drawable.Drawable;

import atak.core.fb;
import atak.core.mq;

import com.galdetix.android.datasync.DataSyncMapComponent;
import com.galdetix.android.maps.MapItem;
import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import gov.tak.api.video.ConnectionEntry;

import talvator.datasync.AddContentChange;
import talvator.datasync.AppVersion;
import talvator.datasync.AttachmentDetailHandler;
import talvator.datasync.ChangeData;
import talvator.datasync.ContentData;
import talvator.datasync.ContentDetails;
import talvator.datasync.ContentFeedChange;
import talvator.datasync.ContentResource;
import talvator.datasync.DataSyncUtils;
import talvator.datasync.ExternalDataFeedChange;
import talvator.datasync.ExternalDataItem;
import talvator.datasync.FeedPublishManager;
import talvator.datasync.FeedRepository2;
import talvator.datasync.FeedShare;
import talvator.datasync.FeedUtils;
import talvator.datasync.MissionRole;
import talvator.datasync.TypeAdapterRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A mission: its metadata, contents (map items, files, external data, logs), change log, the
 * user's role and permissions, and the local subscription and display state. Built from and
 * written back to the mission JSON.
 */
public abstract class Feed {

    /** Permission bits tested by hasPermission */
    public static final int PERM_PUBLISH = 2, PERM_DELETE = 4, PERM_ROLES = 8, PERM_EDIT = 16,
            PERM_GROUPS = 32;

    public String uid, name, serverUid, creatorUid, chatRoom;
    /** Description */
    public String d_2;
    /** Creation time (ms) */
    public long i_2;
    /** Tool the mission belongs to ("public" for user missions) */
    public String f;
    /** Client to make owner once the subscription is confirmed */
    public String h;
    /** Role given to new subscribers */
    public MissionRole l;
    public MissionRole role;
    public boolean hasPassword, restricted;
    /** Notifications enabled */
    public boolean p = true;
    public long lastModified;
    public final ChangeLog changeLog = new ChangeLog();

    private final List<ChangeData> contents = new ArrayList<>();
    private final List<String> groups = new ArrayList<>();
    private final fb hashtags = new fb(4);
    private boolean subscribed, autoPublish, visible = true, removed, temporary;
    private long lastSyncTime, lastActive, joinTime;
    private int itemCount;

    protected Feed(String uid, String title) {
        this.uid = uid;
        this.name = title;
        this.role = MissionRole.SUBSCRIBER;
        this.l = MissionRole.SUBSCRIBER;
    }

    protected Feed(FeedShare share) {
        this(null, null);
    }

    protected Feed(JSONData json) {
        this(null, null);
        fromJSON(json);
    }

    /* ---- Factories ---- */

    /**
     * Build a feed from its JSON (the registered adapter picks the plug-in's feed class)
     */
    public static Feed j(JSONData json) {
        return TypeAdapterRegistry.getInstance().read(Feed.class, null, json);
    }

    /**
     * A new, empty feed for a mission name on a server
     */
    public static Feed create(String serverUrl, String name) {
        JSONData json = new JSONData(true);
        json.set("name", name);
        json.set("serverUid", serverUrl);
        return j(json);
    }

    /**
     * A temporary feed showing what publishing an item to the given feed would look like
     */
    public static Feed createFrom(Feed feed, MapItem item) {
        Feed preview = j(feed.toJSON(false));
        preview.temporary = true;
        if (item != null)
            preview.d(new MapItemContent(preview, item));
        return preview;
    }

    public static Feed createFrom(Feed feed, ConnectionEntry conn) {
        Feed preview = j(feed.toJSON(false));
        preview.temporary = true;
        if (conn != null)
            preview.d(new MapItemContent(preview, conn));
        return preview;
    }

    private static FileContent readFile(Feed feed, JSONData json) {
        return TypeAdapterRegistry.getInstance().read(FileContent.class, feed, json);
    }

    /** A file entry to be published to the feed */
    public static FileContent createFile(Feed feed) {
        return readFile(feed, new JSONData(true));
    }

    /**
     * A file entry this device publishes, for a content UID (a file's UID is its hash), that has
     * no feed yet
     */
    public static FileContent createItem(String uid) {
        JSONData json = new JSONData(true);
        json.set("uid", uid);
        json.set("hash", uid);
        json.set("creatorUid", MapView.getDeviceUid());
        json.set("timestamp", System.currentTimeMillis());
        return readFile(null, json);
    }

    /** The map item added by a change */
    public static MapItemContent findContent(AddContentChange add) {
        MapItemContent c = new MapItemContent(add.getFeed(), add);
        return c;
    }

    /** The external data item described by a change */
    public static ExternalDataItem buildChangeData(ExternalDataFeedChange external) {
        return new ExternalDataItem(external.getFeed(), external);
    }

    /** An external data item read from the server's JSON */
    public static ExternalDataItem n(Feed feed, JSONData json) {
        return TypeAdapterRegistry.getInstance().read(ExternalDataItem.class, feed, json);
    }

    /** The file a content change refers to */
    public static FileContent o(ContentFeedChange change) {
        FileContent fc = o(change.getFeed(), change.contentResource);
        if (fc != null)
            fc.o0(change);
        return fc;
    }

    /** A file entry from its downloaded details */
    public static FileContent o(Feed feed, ContentDetails details) {
        JSONData json = new JSONData(true);
        json.set("uid", details.getUid());
        json.set("name", details.getName());
        return readFile(feed, json);
    }

    /** A file entry from the server's description of it */
    public static FileContent o(Feed feed, ContentResource res) {
        return readFile(feed, res.getData(true));
    }

    /** A new log entry for the feed */
    public static ContentData q(Feed feed) {
        ContentData log = q(feed, new JSONData(true));
        log.uid = java.util.UUID.randomUUID().toString();
        log.creatorUid = MapView.getDeviceUid();
        log.setTimestamp(System.currentTimeMillis());
        return log;
    }

    /** A copy of a log entry */
    public static ContentData q(ContentData log) {
        return TypeAdapterRegistry.getInstance().read(ContentData.class, log.a_3,
                log.toJSON(true));
    }

    public static ContentData q(Feed feed, JSONData json) {
        return json == null ? null
                : TypeAdapterRegistry.getInstance().read(ContentData.class, feed, json);
    }

    /* ---- JSON ---- */

    private void fromJSON(JSONData json) {
        name = json.p("name", name);
        serverUid = json.p("serverUid", serverUid);
        uid = json.p("uid", null);
        if (uid == null && name != null)
            uid = FeedUtils.buildFeedUID(serverUid, name);
        d_2 = json.p("description", null);
        creatorUid = json.p("creatorUid", null);
        chatRoom = json.p("chatRoom", null);
        f = json.p("tool", "public");
        h = json.p("ownerUid", null);
        i_2 = json.getLong("createTime");
        lastModified = json.getLong("lastModified");
        lastSyncTime = json.getLong("lastSyncTime");
        lastActive = json.getLong("lastActive");
        joinTime = json.getLong("joinTime");
        itemCount = (int) json.getLong("itemCount");
        hasPassword = json.getBoolean("passwordProtected", false);
        restricted = json.getBoolean("restricted", false);
        subscribed = json.getBoolean("subscribed", false);
        autoPublish = json.getBoolean("autoPublish", false);
        p = json.getBoolean("notifications", true);
        visible = json.getBoolean("visible", true);
        if (json.x("role"))
            role = MissionRole.fromJSON(json.getChild("role"));
        if (json.x("defaultRole"))
            l = MissionRole.fromJSON(json.getChild("defaultRole"));
        groups.addAll(json.getStrings("groups"));
        hashtags.addAll(json.getStrings("keywords"));
        contents.addAll(json.getList("contents", this, ChangeData.class));
        contents.addAll(json.getList("logs", this, ContentData.class));
        changeLog.a(json.getList("missionChanges", this, FeedChange.class), false, false);
    }

    /**
     * @param withContent Also write the contents, logs and change log
     */
    public JSONData toJSON(boolean withContent) {
        JSONData json = new JSONData(true);
        json.set("uid", uid);
        json.set("name", name);
        json.set("serverUid", serverUid);
        json.set("description", d_2);
        json.set("creatorUid", creatorUid);
        json.set("chatRoom", chatRoom);
        json.set("tool", f);
        json.set("ownerUid", h);
        json.set("createTime", i_2);
        json.set("lastModified", lastModified);
        json.set("lastSyncTime", lastSyncTime);
        json.set("lastActive", lastActive);
        json.set("joinTime", joinTime);
        json.set("itemCount", getItemCount());
        json.set("passwordProtected", hasPassword);
        json.set("restricted", restricted);
        json.set("subscribed", subscribed);
        json.set("autoPublish", autoPublish);
        json.set("notifications", p);
        json.set("visible", visible);
        json.set("role", role);
        json.set("defaultRole", l);
        json.set("groups", getGroups());
        json.set("keywords", new ArrayList<>(hashtags));
        if (withContent) {
            List<ChangeData> items = new ArrayList<>();
            for (ChangeData cd : getContents())
                if (!(cd instanceof ContentData))
                    items.add(cd);
            json.set("contents", items);
            json.set("logs", getLogs());
            json.set("missionChanges", getChanges());
        }
        return json;
    }

    /**
     * @param forServer Only the mission's details; else also its contents, logs and changes
     *                  with their local state, as the device keeps them
     */
    public JSONData a(boolean forServer) {
        return toJSON(!forServer);
    }

    /**
     * Take in the state of the same mission read elsewhere (server or file)
     *
     * @param withContent Also replace the contents and logs
     */
    public void e1(Feed other, boolean withContent) {
        JSONData json = other.toJSON(withContent);
        // Local state stays as it is; from a file the subscription is taken too
        JSONData local = toJSON(false);
        // Files already downloaded keep their local copy
        Map<String, String> localFiles = new HashMap<>();
        synchronized (this) {
            groups.clear();
            hashtags.clear();
            if (withContent) {
                for (FileContent fc : getFiles())
                    if (fc.getFilePath() != null)
                        localFiles.put(fc.getHash(), fc.getFilePath());
                contents.clear();
            }
        }
        fromJSON(json);
        for (FileContent fc : getFiles())
            if (fc.getFilePath() == null)
                fc.m0(localFiles.get(fc.getHash()));
        uid = local.p("uid", uid);
        lastSyncTime = local.getLong("lastSyncTime");
        lastActive = local.getLong("lastActive");
        joinTime = local.getLong("joinTime");
        visible = local.getBoolean("visible", true);
        p = local.getBoolean("notifications", true);
        autoPublish = local.getBoolean("autoPublish", false);
        // The user's role comes with the subscription and role notifications, not the metadata
        role = MissionRole.fromJSON(local.getChild("role"));
        if (withContent)
            subscribed = local.getBoolean("subscribed", false);
    }

    /* ---- Plug-in specific behaviour ---- */

    public abstract void subscribeAndSync(boolean forceSync, boolean onlyIfSubscribe);

    public abstract void requestSync();

    public abstract void setSubscribed(boolean subscribed);

    public abstract boolean isSubscribed();

    public abstract Drawable getIcon();

    public abstract int getStatusIconId();

    public abstract FeedPublishManager getProvider();

    public abstract int getSyncState();

    public abstract boolean openChatRoom();

    public abstract int getUnreadTotal();

    public abstract String buildDescription();

    public StringBuilder buildSubtitle() {
        return new StringBuilder();
    }

    /* ---- Metadata ---- */

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return d_2;
    }

    public String getServerUrl() {
        return serverUid;
    }

    public com.galdetix.comms.p getServer() {
        return DataSyncUtils.getFeedEndpoint(this);
    }

    /** Set the tool */
    public void b1(String tool) {
        f = tool;
    }

    /** Text searched besides the name: the description */
    public String t() {
        return d_2;
    }

    /** Text searched besides the name: the hashtags */
    public String U() {
        return android.text.TextUtils.join(" ", hashtags);
    }

    /** Name of the creator */
    public String G() {
        return creatorUid;
    }

    public String getPath() {
        return uid;
    }

    /** Stable hash of the mission identity */
    public String getHash() {
        return uid != null ? Integer.toHexString(uid.hashCode()) : null;
    }

    /** Directory holding the feed's files */
    public File H() {
        return new File(FileSystemUtils.getItem(DataSyncMapComponent.DATASYNC_DIR), uid);
    }

    public String getChatRoomJid() {
        return chatRoom;
    }

    public boolean hasChat() {
        return !FileSystemUtils.isEmpty(chatRoom);
    }

    public int getChatCount() {
        return hasChat() ? DataSyncUtils.getReceiver().getUnreadCount(chatRoom) : 0;
    }

    public List<String> getGroups() {
        return new ArrayList<>(groups);
    }

    /** Replace the groups the mission is shared with */
    public synchronized void R0(Collection<String> g) {
        groups.clear();
        groups.addAll(g);
    }

    /** Hashtags */
    public fb T() {
        return new fb(hashtags);
    }

    /**
     * Replace the hashtags
     *
     * @param notify Save and notify listeners
     */
    public void T0(Collection<String> tags, boolean notify) {
        hashtags.clear();
        if (tags != null)
            for (String t : tags)
                hashtags.a(t);
        if (notify)
            notifyUpdate();
    }

    /** Replace the hashtags from space or comma separated text */
    public void U0(String tags) {
        T0(java.util.Arrays.asList(tags.split("[\\s,]+")), false);
    }

    /* ---- Role and permissions ---- */

    /** The user's role */
    public MissionRole L() {
        return role;
    }

    /** Last role, in MissionRole's order, that the user may give others */
    public MissionRole getMaxRole() {
        return MissionRole.READ_ONLY;
    }

    public boolean isOwner() {
        return role == MissionRole.OWNER;
    }

    /**
     * @param perm One of the PERM_ bits
     */
    public boolean hasPermission(int perm) {
        if (restricted || role == null || role == MissionRole.REMOVED)
            return false;
        return (role.getPermissions() & perm) != 0;
    }

    public boolean isWritable() {
        return hasPermission(PERM_PUBLISH);
    }

    /** True when the feed's server runs at least this version */
    public boolean supports(AppVersion version) {
        return AppVersion.isCompatible(getServer(), version);
    }

    /* ---- State ---- */

    public boolean isValid() {
        return !FileSystemUtils.isEmpty(uid) && !FileSystemUtils.isEmpty(name);
    }

    public boolean isPasswordProtected() {
        return hasPassword;
    }

    public boolean isSubscribedOnServer() {
        return subscribed;
    }

    /** Record the server subscription without telling the server */
    public void a1(boolean subscribed) {
        this.subscribed = subscribed;
        if (subscribed && joinTime == 0)
            joinTime = System.currentTimeMillis();
    }

    /** Subscribe through the server and the local database */
    public void subscribe() {
        setSubscribed(true);
    }

    /** Keep the feed, marked to join, until its server is connected */
    public void connect() {
        a1(true);
        FeedRepository2.getInstance().addFeed(this);
    }

    public boolean isServerConnected() {
        com.galdetix.comms.p server = getServer();
        return server != null && server.o();
    }

    public boolean isActive() {
        return !removed;
    }

    /** Mark the feed as removed from its server */
    public void Y0(boolean removed) {
        this.removed = removed;
    }

    /** True when the feed only exists locally (imported or removed from the server) */
    public boolean M0() {
        return removed || temporary;
    }

    public boolean isLocal() {
        return isSubscribed() && !subscribed;
    }

    public boolean isJoined() {
        return isSubscribed() && subscribed;
    }

    public boolean isJoining() {
        return isSyncing() && !isJoined();
    }

    public boolean isJoinable() {
        return !isJoined() && isActive();
    }

    /** Subscribed but not yet synced */
    public boolean isSyncing() {
        return subscribed && lastSyncTime == 0;
    }

    public boolean isSyncDisabled() {
        return temporary;
    }

    public boolean isTemporary() {
        return temporary;
    }

    /** Rebuild a preview feed from the feed it was made from */
    public void refreshTemporary() {
        Feed source = FeedRepository2.getInstance().getFeed(uid);
        if (source != null && source != this)
            e1(source, false);
    }

    /** A mission of its server (not only local), which the user may leave */
    public boolean isNonDefault() {
        return !M0();
    }

    /** True when the user must be asked before local data is removed */
    public boolean isInteractive() {
        return !temporary;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Auto-publish new map items */
    public boolean s0() {
        return autoPublish;
    }

    public void O0(boolean autoPublish) {
        this.autoPublish = autoPublish;
    }

    /** Last time the user opened the feed (ms) */
    public long X() {
        return lastActive;
    }

    /** Mark the feed opened now */
    public void h1() {
        lastActive = System.currentTimeMillis();
    }

    /** Last sync time (ms) */
    public long Y() {
        return lastSyncTime;
    }

    /** Mark the feed synced now */
    public void i1() {
        lastSyncTime = System.currentTimeMillis();
        if (joinTime == 0)
            joinTime = lastSyncTime;
    }

    /** Time of the first sync (ms); changes from later syncs count as unread */
    public long D() {
        return joinTime;
    }

    /** Forget the sync times, so the next sync fetches everything */
    public void g() {
        lastSyncTime = 0;
    }

    /** Save the feed (when kept in the database) and notify the listeners */
    public void notifyUpdate() {
        lastModified = System.currentTimeMillis();
        FeedRepository2.getInstance().saveFeeds(Collections.singletonList(this));
    }

    /** Rebuild the feed's lists and notify the listeners */
    public void refresh() {
        FeedRepository2.getInstance().updateFeeds(Collections.singletonList(this), true);
    }

    /* ---- Contents ---- */

    public synchronized List<ChangeData> getContents() {
        return new ArrayList<>(contents);
    }

    private synchronized <T> List<T> contentsOf(Class<T> type) {
        List<T> ret = new ArrayList<>();
        for (ChangeData cd : contents)
            if (type.isInstance(cd))
                ret.add(type.cast(cd));
        return ret;
    }

    public List<FileContent> getFiles() {
        return contentsOf(FileContent.class);
    }

    /** Files attached to a map item or log */
    public List<FileContent> getFiles(String parentUid) {
        List<FileContent> ret = new ArrayList<>();
        for (FileContent fc : getFiles())
            if (parentUid != null && parentUid.equals(fc.parentUid))
                ret.add(fc);
        return ret;
    }

    /** Map items */
    public List<MapItemContent> u() {
        return contentsOf(MapItemContent.class);
    }

    public List<ContentData> getLogs() {
        return contentsOf(ContentData.class);
    }

    public int getLogCount() {
        return getLogs().size();
    }

    public List<FeedChange> getChanges() {
        return changeLog.getChanges();
    }

    /**
     * Find a content item by UID, file hash or local file path
     */
    public synchronized ChangeData getContent(String key) {
        if (key == null)
            return null;
        for (ChangeData cd : contents)
            if (key.equals(cd.getUid()) || key.equals(cd.getHash())
                    || cd instanceof FileContent
                            && key.equals(((FileContent) cd).getFilePath()))
                return cd;
        return null;
    }

    /**
     * The map item or log a file (by UID or hash) is attached to, or null
     */
    public ChangeData getAttachmentOwner(String uid) {
        for (ChangeData cd : getContents())
            if (cd instanceof MapItemContent && AttachmentDetailHandler.getHashesFromMeta(
                    ((MapItemContent) cd).getMapItem()).contains(uid)
                    || cd instanceof ContentData
                            && ((ContentData) cd).getAttachmentUids().contains(uid))
                return cd;
        return null;
    }

    public boolean hasContent(String uid) {
        return getContent(uid) != null;
    }

    /** True when a file with this hash or local path is in the feed */
    public boolean hasFile(String hashOrPath) {
        return getContent(hashOrPath) instanceof FileContent;
    }

    /** Add a content item, replacing the one with the same UID */
    public synchronized void d(ChangeData item) {
        if (item == null)
            return;
        if (item.a_3 == null)
            item.a_3 = this;
        ChangeData old = getContent(item.getUid());
        if (old != null)
            contents.remove(old);
        contents.add(item);
    }

    /** Remove a content item */
    public synchronized void H0(ChangeData item) {
        contents.remove(item);
    }

    /**
     * Remove the content item with this UID or hash
     *
     * @return The removed item, null if none
     */
    public synchronized ChangeData I0(String key) {
        ChangeData cd = getContent(key);
        if (cd != null)
            contents.remove(cd);
        return cd;
    }

    /**
     * Count the items whose local file is one of these files
     *
     * @param files Local files
     * @return Number of items found
     */
    public int C0(List<File> files) {
        int n = 0;
        for (File f : files)
            if (f != null && hasFile(f.getAbsolutePath()))
                n++;
        return n;
    }

    /** Remove logs */
    public synchronized void L0(List<?> logs) {
        contents.removeAll(logs);
    }

    /** Add or update logs */
    public void f(List<?> logs) {
        if (logs != null)
            for (Object o : logs)
                d((ChangeData) o);
    }

    /**
     * Add changes from the server
     *
     * @param unread Mark them unread
     */
    public void c(List<FeedChange> changes, boolean unread) {
        changeLog.a(changes, unread, true);
    }

    /** Mark every content item and change read */
    public void markAllRead() {
        for (ChangeData cd : getContents())
            cd.setUnread(false);
        for (FeedChange fc : getChanges())
            fc.setUnread(false);
    }

    /* ---- Counts ---- */

    public synchronized int getItemCount() {
        return contents.isEmpty() ? itemCount : contents.size();
    }

    /** Set the item count the server reported */
    public void X0(int count) {
        itemCount = count;
    }

    /** Number of map items */
    public int v() {
        return u().size();
    }

    /** Items not yet downloaded */
    public int getMissingCount() {
        int n = 0;
        for (ChangeData cd : getContents())
            if (!cd.isDownloaded())
                n++;
        return n;
    }

    public int getUnreadItemCount() {
        int n = 0;
        for (ChangeData cd : getContents())
            if (cd.isUnread())
                n++;
        return n;
    }

    public long getContentSize() {
        long size = 0;
        for (FileContent fc : getFiles())
            size += Math.max(0, fc.getSize());
        return size;
    }

    public String getSizeText() {
        return mq.a(getContentSize());
    }

    /** Time of the last change (ms) */
    public long k() {
        FeedChange c = changeLog.getLatestChange();
        return c != null ? c.getTimestamp() : i_2;
    }

    public String getLastChangeTime() {
        FeedChange c = changeLog.getLatestChange();
        return c != null ? c.p() : i_2 > 0 ? ChangeData.formatTime(i_2) : null;
    }

    /** Creator of the last change */
    public String E() {
        FeedChange c = changeLog.getLatestChange();
        return c != null ? c.getCreatorUid() : creatorUid;
    }

    /** The name: the export file names are made from it */
    @Override
    public String toString() {
        return name;
    }

    /**
     * The feed's changes, oldest first, with lookups by content
     */
    public class ChangeLog {

        private final List<FeedChange> changes = new ArrayList<>();

        public synchronized List<FeedChange> getChanges() {
            return new ArrayList<>(changes);
        }

        /**
         * Add changes, skipping ones already held
         *
         * @param unread Mark the new ones unread
         * @param apply Also add or remove the content they refer to
         */
        public synchronized void a(List<FeedChange> list, boolean unread, boolean apply) {
            if (list == null)
                return;
            for (FeedChange c : list) {
                if (changes.contains(c))
                    continue;
                if (unread)
                    c.setUnread(true);
                // Applied before it is held: a held latest change reads the feed's own content
                if (apply && c.getChangeType() == FeedChange.ChangeType.REMOVE_CONTENT)
                    I0(c.getContentUid());
                else if (apply && c.getChangeType() == FeedChange.ChangeType.ADD_CONTENT
                        && c.getContent() != null)
                    Feed.this.d(c.getContent());
                changes.add(c);
            }
            Collections.sort(changes, ChangeData.COMPARATOR);
        }

        /**
         * Remove changes
         *
         * @param revert Also remove the content the removed changes added
         */
        public synchronized void u(List<FeedChange> list, boolean revert) {
            changes.removeAll(list);
            if (revert)
                for (FeedChange c : list)
                    if (c.getChangeType() == FeedChange.ChangeType.ADD_CONTENT)
                        I0(c.getContentUid());
        }

        /** Clear the change log */
        public synchronized void d() {
            changes.clear();
        }

        public synchronized FeedChange getLatestChange() {
            return changes.isEmpty() ? null : changes.get(changes.size() - 1);
        }

        public synchronized FeedChange getLatestContentChange() {
            for (int i = changes.size() - 1; i >= 0; i--)
                if (changes.get(i).isContentChange())
                    return changes.get(i);
            return null;
        }

        /** Unread changes to no content item held (those count as unread content) */
        public synchronized int getUnreadCount() {
            return getUnreadCount(null);
        }

        /** Unread changes to this content item */
        public synchronized int getUnreadCount(String contentUid) {
            int n = 0;
            for (FeedChange c : changes)
                if (c.isUnread() && (contentUid != null ? contentUid.equals(c.getContentUid())
                        : getContent(c.getContentUid()) == null))
                    n++;
            return n;
        }

        /** The change with this UID or content key */
        public synchronized FeedChange m(String key) {
            if (key != null)
                for (FeedChange c : changes)
                    if (key.equals(c.getUid()) || key.equals(c.getContentUid()))
                        return c;
            return null;
        }

        /** The changes to one content item, oldest first */
        public synchronized List<FeedChange> getRelated(String contentUid) {
            List<FeedChange> ret = new ArrayList<>();
            if (contentUid != null)
                for (FeedChange c : changes)
                    if (contentUid.equals(c.getContentUid()))
                        ret.add(c);
            return ret;
        }

        /** The changes to a content item, newest first */
        public List<FeedChange> f(ChangeData item) {
            List<FeedChange> ret = getRelated(item.getUid());
            Collections.reverse(ret);
            return ret;
        }

        public FeedChange getLastChange(String contentUid) {
            List<FeedChange> r = getRelated(contentUid);
            return r.isEmpty() ? null : r.get(r.size() - 1);
        }

        /** True when this is the latest change to its content */
        public boolean p(FeedChange change) {
            FeedChange last = getLastChange(change.getContentUid());
            return last == null || last.equals(change);
        }

        /** True when this change first added its content */
        public boolean n(FeedChange change) {
            FeedChange first = k(change.getContentUid());
            return first == null || first.equals(change);
        }

        /** The change that added the content with this UID */
        public FeedChange k(String contentUid) {
            for (FeedChange c : getRelated(contentUid))
                if (c.getChangeType() == FeedChange.ChangeType.ADD_CONTENT)
                    return c;
            return null;
        }

        /** The change that added this content item */
        public FeedChange i(ChangeData item) {
            return k(item.getUid());
        }
    }
}
