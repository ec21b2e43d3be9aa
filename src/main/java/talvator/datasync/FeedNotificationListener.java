/*
 * Receives CoT events from a comms client, turns each into a feed notification object and hands it
 * to every registered ResultListener. Types with the "t-x-m-" prefix, gathered at class load from
 * the public static String fields of CotFeedChange, are built from the event's mission detail into
 * change, invite, role or keyword objects. Any other type becomes a PluginFeedEvent, but only when
 * its UID belongs to a known feed. start() creates the client once, and dispose() closes it,
 * clears the listeners and makes later events be dropped.
 */
package talvator.datasync;

import android.os.Bundle;

import atak.core.akb;
import atak.core.fb;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.model.json.MapItemContent;
import com.galdetix.android.missionapi.model.json.FileContent;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Listens for hard-coded mission notifications over Cursor On Target and pushes them to
 * feed listeners so they can be handled.
 */
public class FeedNotificationListener implements com.galdetix.comms.g.b, akb {

    private static final String TAG = "FeedNotificationListener";

    /**
     * Filled once by the static block. If reflection fails partway, the error is logged and the
     * set stays partly or wholly empty, so the missing types take the regular map item path in
     * buildNotification.
     */
    private static final Set<String> notificationTypes = new HashSet<>();

    static {
        try {
            Class<?> clazz = CotFeedChange.class;
            for (Field field : clazz.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers))
                    continue;
                // Field.get ignores its object argument for a static field, so passing the class
                // object here still reads the value.
                Object value = field.get(clazz);
                if (value instanceof String && ((String) value).startsWith(
                        "t-x-m-"))
                    notificationTypes.add((String) value);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Fatal: Failed to read notification types", ex);
        }
    }

    protected final Set<ResultListener> listeners = new HashSet<>();
    protected final MapView mapView;
    /**
     * Set only by dispose; once it is true, a() logs and drops each incoming event.
     */
    protected boolean shutdown;

    /**
     * Created lazily by start, which does nothing when a client already exists.
     */
    protected com.galdetix.comms.h client;

    public FeedNotificationListener(MapView mapView) {
        this.mapView = mapView;
    }

    public synchronized void addListener(ResultListener listener) {
        this.listeners.add(listener);
    }

    public void start() {
        if (this.client == null)
            this.client = new com.galdetix.comms.h(
                    mapView.getContext(), "FeedNotificationListener", this,
                    true);
    }

    /**
     * Build a mission notification object from incoming CoT
     * @param event CoT event
     * @param extras Event extras
     * @return Notification object or null if not applicable
     */
    protected CotFeedChange buildNotification(CotEvent event, Bundle extras) {

        // Requirements get stricter as the method goes on. The first switch needs only a mission
        // detail with name, type and server. The second also needs a known valid feed. The last
        // also needs a server subscription. Each failed check returns null, and a null result
        // means nothing is dispatched.
        String type = event.getType();

        // Regular map items
        if (!notificationTypes.contains(type)) {
            // For a non-mission type, only a UID that belongs to at least one known feed produces
            // a notification.
            List<Feed> feeds = FeedRepository2
                    .getInstance().findFeeds(event.getUID());
            if (FileSystemUtils.isEmpty(feeds))
                return null;
            am mapItem = mapView.a(event.getUID());
            return new PluginFeedEvent(event, mapItem, feeds);
        }

        // Check that CoT has mission detail
        CotDetail missionDetail = event
                .findDetail("mission");
        // Every mission type needs a mission detail with non-empty name and type attributes.
        if (missionDetail == null) {
            Log.w(TAG, "Mission CoT detail missing, skipping notification: "
                    + type);
            return null;
        }

        String tool = missionDetail.getAttribute("tool");
        String name = missionDetail.getAttribute("name");
        if (FileSystemUtils.isEmpty(name)) {
            Log.w(TAG, "Feed name missing, skipping notification: "
                    + type);
            return null;
        }
        if (FileSystemUtils.isEmpty(
                missionDetail.getAttribute("type"))) {
            Log.w(TAG, "Feed type missing, skipping notification: "
                    + type);
            return null;
        }
        if (FileSystemUtils.isEmpty(missionDetail
                .getAttribute("authorUid"))) {
            // A missing authorUid is only logged, and the notification still goes ahead.
            Log.w(TAG, "Feed authorUid missing for notification: "
                    + type);
        }

        String server;
        // The server attribute of the mission detail is used first, with the serverFrom extra as
        // the fallback. If both are empty, the event is dropped.
        if (!FileSystemUtils.isEmpty(missionDetail.getAttribute("server"))) {
            server = missionDetail.getAttribute("server");
        } else {
            server = extras.getString("serverFrom");
        }
        if (FileSystemUtils.isEmpty(server)) {
            Log.w(TAG, "Feed server missing: " + extras.toString()
                    + ", skipping notification: " + type);
            return null;
        }
        // Looks up the feed by a UID built from the server and the name. If no such feed exists, a
        // new Feed is created from them, and the tool attribute is applied when present.
        String key = FeedUtils.buildFeedUID(server, name);
        Feed feed = FeedRepository2.getInstance()
                .getFeed(key);
        if (feed == null && !FileSystemUtils.isEmpty(name)
                && !FileSystemUtils.isEmpty(server)) {
            feed = Feed.create(server, name);
            if (!FileSystemUtils.isEmpty(tool))
                feed.b1(tool);
        }
        // These four types return before the validity check, so a feed that was just created or is
        // not valid still gets them.
        switch (type) {
            case "t-x-m-c-k":
            case "t-x-m-c-m":
            case "t-x-m-n":
                return new CotFeedChange(event, feed);
            case "t-x-m-i": {
                if (FileSystemUtils.isEmpty(name)
                        || FileSystemUtils.isEmpty(server)) {
                    Log.e(TAG, "Invite missing name and/or server!");
                    return null;
                }
                return new InviteNotification(event, feed,
                        new FeedInvite(server, missionDetail));
            }
        }

        // Make sure we have an existing subscription to the mission we want to update
        if (feed == null || !feed.isValid()) {
            // Every remaining type needs a known valid feed.
            Log.w(TAG, "Unable to find mission: " + name + " from server: "
                    + server);
            return null;
        }

        // Notifications for non-subscription updates
        switch (type) {
            case "t-x-m-d":
                return new CotFeedChange(event, feed);
            // A role child gives that role. Without one, the role counts as removed and is
            // reported as MissionRole.REMOVED.
            case "t-x-m-r": {
                CotDetail roleDetail = missionDetail.getFirstChildByName(0,
                        "role");
                if (roleDetail != null)
                    return new FeedRoleEntry(event, feed,
                            MissionRole.fromCotDetail(roleDetail));
                return new FeedRoleEntry(event, feed, MissionRole.REMOVED);
            }
        }

        // Skip any incoming changes if we're not subscribed to the mission
        if (!feed.isSubscribedOnServer()) {
            // From here on, each type also needs the feed to be subscribed on the server.
            Log.w(TAG, "Ignoring feed notification "
                    + event.getType() + ", not subscribed to: " + name);
            return null;
        }

        switch (type) {
            case "t-x-m-c-e":
            case "t-x-m-c": {
                List<FeedChange> changes = FeedChangeParser
                        .parseChanges(feed,
                                event);
                return new FeedChangesNotification(event, feed, changes);
            }
            case "t-x-m-c-l":
                return new CotFeedChange(event, feed);
            case "t-x-m-c-k-c": {
                CotDetail hashtagsDetail = missionDetail
                        .getFirstChildByName(0, "contentKeywords");
                if (hashtagsDetail == null) {
                    Log.e(TAG, "File hashtags notification missing hashtags!");
                    return null;
                }
                String hash = hashtagsDetail.getAttribute("hash");
                // The hash must match file content already in the feed. Each contentKeyword child
                // adds its keyword attribute to a tags object sized to the number of children.
                FileContent file = (FileContent) feed.getContent(hash);
                if (file == null) {
                    Log.e(TAG, "File hashtags notification hash is invalid");
                    return null;
                }
                List<CotDetail> children = hashtagsDetail
                        .getChildrenByName("contentKeyword");
                fb tags = new fb(children.size());
                for (CotDetail kwd : children)
                    tags.a(kwd.getAttribute("keyword"));
                return new FeedEventTask(event, feed, file, tags);
            }
            case "t-x-m-c-k-u": {
                CotDetail hashtagsDetail = missionDetail
                        .getFirstChildByName(0, "uidKeywords");
                if (hashtagsDetail == null) {
                    Log.e(TAG, "CoT hashtags notification missing hashtags");
                    return null;
                }
                String uid = hashtagsDetail.getAttribute("uid");
                // Works like the file case, but keyed by the item uid under uidKeywords, and the
                // content found must be a map item.
                MapItemContent item = (MapItemContent) feed
                        .getContent(uid);
                if (item == null) {
                    Log.e(TAG, "CoT hashtags notification UID is invalid");
                    return null;
                }
                List<CotDetail> children = hashtagsDetail
                        .getChildrenByName("uidKeyword");
                fb tags = new fb(children.size());
                for (CotDetail kwd : children)
                    tags.a(kwd.getAttribute("keyword"));
                return new FeedEventTask(event, feed, item, tags);
            }
        }

        // A mission type that none of the switches above handles produces no notification.
        return null;
    }

    @Override
    public void dispose() {

        // Stop listening to incoming events
        if (client != null)
            client.dispose();

        this.listeners.clear();
        // After this, a() drops every later event, even if one still arrives from the client.
        shutdown = true;
    }

    /**
     * Copies the listeners under the lock and calls them outside it. A listener can then add or
     * remove listeners during its callback without changing the set being iterated.
     */
    protected void dispatch(CotFeedChange change) {
        List<ResultListener> copy = null;
        synchronized (this) {
            copy = new ArrayList<>(this.listeners);
        }
        String type = change.getType();
        for (ResultListener listener : copy) {
            listener.onResult(type, change);
        }
    }

    public synchronized void removeListener(ResultListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void a(CotEvent event, Bundle extra) {

        // Null or invalid events are dropped before the shutdown check, so they are never logged.
        if (event == null || !event.isValid())
            return;

        if (shutdown) {
            Log.w(TAG, "Shutdown, skipping event: " + event.getType());
            return;
        }

        // Build raw notification object from event
        CotFeedChange change = buildNotification(event, extra);
        if (change == null)
            return;

        dispatch(change);
    }
}
