/*
 * Keeps per-feed subscription records in one static map keyed by feed UID, guarded by the class
 * lock. A record may hold only a password or a group. It counts as a subscription only while its
 * role is set, so removeSubscription clears the role and keeps everything else.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's subscription to each feed on its server (token, role, client UID), and the feed
 * passwords and groups to subscribe with, by feed UID
 */
public class SubscriptionUtils {

    public static class Subscription {
        public String token, clientUid, password, group;
        public MissionRole role;
    }

    private static final Map<String, Subscription> subscriptions = new HashMap<>();

    /**
     * Creates a record on first use, so setters never see null. Records are never taken out of the
     * map.
     */
    private static synchronized Subscription get(String feedUid) {
        Subscription s = subscriptions.get(feedUid);
        if (s == null)
            subscriptions.put(feedUid, s = new Subscription());
        return s;
    }

    /**
     * @return The subscription, or null if the feed is not subscribed on its server
     */
    public static synchronized Subscription getSubscription(Feed feed) {
        Subscription s = subscriptions.get(feed.getUid());
        // A record without a role, such as one holding only a password, reads as not subscribed.
        return s != null && s.role != null ? s : null;
    }

    public static boolean isSubscribed(Feed feed) {
        return getSubscription(feed) != null;
    }

    public static synchronized void createSubscription(Feed feed,
            MissionRole role, String token) {
        Subscription s = get(feed.getUid());
        s.role = role;
        s.token = token;
    }

    /**
     * Unlike createSubscription, this also stores the client UID and copies the role onto the
     * feed. A non-null role makes the feed read as subscribed.
     */
    public static synchronized void setRole(Feed feed, MissionRole role,
            String clientUid) {
        Subscription s = get(feed.getUid());
        s.role = role;
        s.clientUid = clientUid;
        feed.role = role;
    }

    /**
     * Record the user's role in a subscribed feed
     *
     * @return True if the feed was subscribed with another role
     */
    public static synchronized boolean roleChanged(Feed feed, MissionRole role) {
        Subscription s = getSubscription(feed);
        // A feed subscribed as SUBSCRIBER and given OWNER changes both its record and the feed,
        // and true is returned. An unsubscribed feed, a null role or the same role changes
        // nothing.
        if (s == null || role == null || role == s.role)
            return false;
        s.role = role;
        feed.role = role;
        return true;
    }

    /**
     * Forget the subscription (the password and group stay)
     */
    public static synchronized void removeSubscription(String feedUid) {
        Subscription s = subscriptions.get(feedUid);
        if (s != null)
            s.role = null;
    }

    public static synchronized void setPassword(Feed feed, String password) {
        get(feed.getUid()).password = password;
    }

    /**
     * Keyed by the UID that FeedUtils.buildFeedUID makes from the server and the feed name, so a
     * password can be kept before any Feed object exists.
     */
    public static synchronized void savePassword(com.galdetix.comms.p server,
            String name, String password) {
        get(FeedUtils.buildFeedUID(server.a(), name)).password = password;
    }

    public static synchronized String getPassword(Feed feed) {
        Subscription s = subscriptions.get(feed.getUid());
        return s != null ? s.password : null;
    }

    public static boolean hasPassword(Feed feed) {
        return getPassword(feed) != null;
    }

    public static void clearPassword(Feed feed) {
        setPassword(feed, null);
    }

    public static synchronized void setGroup(Feed feed, String group) {
        get(feed.getUid()).group = group;
    }
}
