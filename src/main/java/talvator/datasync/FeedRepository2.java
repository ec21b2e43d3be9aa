/*
 * Keeps one shared map of feeds keyed by UID and tells listeners about every addition, update and
 * removal. Writers go through store, deleteFeed or clearAll, which change the map under the
 * object's lock and then notify outside it. There are two listener kinds; adding one that also
 * takes ticks makes the repository pass itself to the ticker. setDatabase must run before saves
 * and deletions reach storage.
 */
package talvator.datasync;

import atak.core.ta;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Registry of the feeds (missions) the plug-in knows, keyed by feed UID: the subscribed ones from
 * the feed database and those the servers list. Every change is passed to the registered
 * listeners; those that take timer ticks get the plug-in's ticker's ticks, at most one
 * every two seconds, while registered.
 */
public class FeedRepository2 implements ta {

    /**
     * Created eagerly as a singleton, so every caller shares this one registry.
     */
    private static final FeedRepository2 instance = new FeedRepository2();

    /** Ticks reach the listeners at least this far apart, so a 1000 ms fade a tick starts ends */
    private static final long TICK_MS = 2000;

    /**
     * Guarded by this object's lock. The LinkedHashMap keeps first-insertion order, and replacing
     * a feed with the same UID keeps its place.
     */
    private final Map<String, Feed> feeds = new LinkedHashMap<>();
    /**
     * The copy-on-write set lets listeners be added or removed while a notification loop runs, and
     * ignores a listener added twice. It holds both FeedListener and Listener objects.
     */
    private final Set<Object> listeners = new CopyOnWriteArraySet<>();
    /**
     * Null until setDatabase is called; while it is null, saves and deletions only change memory.
     */
    private FeedDatabase database;
    /**
     * Millisecond time of the last forwarded tick.
     */
    private long lastTick;

    /**
     * Notified when feeds are added, changed or removed
     */
    public interface FeedListener {
        void onFeedsAdded(List<Feed> feeds);

        void onFeedsRemoved(List<Feed> feeds);

        /** Updated feeds go the way of added ones unless the listener says otherwise */
        default void onFeedsUpdated(List<Feed> feeds) {
            onFeedsAdded(feeds);
        }

        /**
         * The whole set of feeds was replaced (cleared)
         */
        default void reloadFeeds(List<Feed> feeds) {
        }
    }

    public interface Listener {
        void onFeedsAdded(List<Feed> feeds);

        void onFeedsUpdated(List<Feed> feeds);

        void onMissionRemoved(List<Feed> feeds);
    }

    /**
     * A listener that also takes timer ticks
     */
    public interface FeedChangeListener extends Listener {
        void onTimerTick();
    }

    public static FeedRepository2 getInstance() {
        return instance;
    }

    /**
     * Attach the feed database (on each start) and take in the feeds it holds in place of any
     * known before
     */
    public void setDatabase(FeedDatabase database) {
        this.database = database;
        synchronized (this) {
            // After the clear, every stored feed is new, so listeners get onFeedsAdded for all of
            // them rather than reloadFeeds.
            feeds.clear();
        }
        store(database.getFeeds(), true);
    }

    public void addListener(FeedListener l) {
        listeners.add(l);
    }

    public void removeListener(FeedListener l) {
        listeners.remove(l);
    }

    public void addListener(Listener l) {
        listeners.add(l);
        // Each FeedChangeListener added passes the repository to the ticker again.
        if (l instanceof FeedChangeListener)
            DataSyncUtils.getTicker().a(this);
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
        // The ticker's b is called only once no FeedChangeListener remains; removing a
        // FeedListener never touches the ticker.
        for (Object o : listeners)
            if (o instanceof FeedChangeListener)
                return;
        DataSyncUtils.getTicker().b(this);
    }

    @Override
    public void a(CoordinatedTime previous, CoordinatedTime now) {
        // Example: with lastTick at 10000, a tick at 11500 is dropped, while one at 12000 is
        // forwarded and becomes the new lastTick.
        if (now.getMilliseconds() - lastTick < TICK_MS)
            return;
        lastTick = now.getMilliseconds();
        for (Object l : listeners)
            if (l instanceof FeedChangeListener)
                ((FeedChangeListener) l).onTimerTick();
    }

    public synchronized Feed getFeed(String uid) {
        return uid != null ? feeds.get(uid) : null;
    }

    public synchronized List<Feed> getFeeds() {
        // Returns a copy, so callers can iterate without holding the lock while the map changes.
        return new ArrayList<>(feeds.values());
    }

    public synchronized int getFeedCount() {
        return feeds.size();
    }

    public List<Feed> getSubscribedFeeds() {
        List<Feed> ret = new ArrayList<>();
        for (Feed f : getFeeds())
            if (f.isSubscribed())
                ret.add(f);
        return ret;
    }

    /**
     * @param uid UID, hash or path of a content item
     * @return Feeds that hold the item
     */
    public List<Feed> findFeeds(String uid) {
        List<Feed> ret = new ArrayList<>();
        for (Feed f : getFeeds())
            if (f.getContent(uid) != null)
                ret.add(f);
        return ret;
    }

    /**
     * @return Position of the plug-in's button in the host's navigation bar when none is set
     */
    public int getDefaultPosition() {
        return 0;
    }

    /**
     * Add a feed, or take it in place of the one with the same UID
     */
    public void addFeed(Feed feed) {
        // A null feed is ignored; any other feed always notifies the listeners.
        if (feed != null)
            store(Collections.singletonList(feed), true);
    }

    /**
     * Take in feeds listed by a server
     *
     * @param notify True to notify the listeners
     */
    public void updateFeeds(List<Feed> list, boolean notify) {
        store(list, notify);
    }

    /**
     * Take in changed feeds, save those kept in the database and notify the listeners
     */
    public void saveFeeds(List<Feed> list) {
        // Only feeds the database already holds are written to it; other feeds are kept in memory
        // only.
        if (database != null)
            for (Feed f : list)
                if (database.containsFeed(f))
                    database.addFeed(f);
        store(list, true);
    }

    /**
     * Ask the server for the latest state of each feed
     */
    public void syncFeeds(List<Feed> list) {
        HandlerContext hc = DataSyncUtils.getSyncManager();
        // Without a sync manager nothing is requested; otherwise each feed is refreshed with a
        // null second argument.
        if (hc == null)
            return;
        for (Feed f : list)
            hc.refreshFeed(f, null);
    }

    /**
     * Remove a feed from the registry and the database
     */
    public void deleteFeed(Feed feed) {
        Feed removed;
        synchronized (this) {
            removed = feeds.remove(feed.getUid());
        }
        // The database removal runs even when the registry did not hold the feed, but listeners
        // hear of it only when the feed was actually in the map.
        if (database != null)
            database.removeFeed(feed);
        if (removed != null)
            notifyRemoved(Collections.singletonList(removed));
    }

    /**
     * Forget every feed (the database is reset by its owner)
     */
    public void clearAll() {
        List<Feed> removed;
        synchronized (this) {
            removed = new ArrayList<>(feeds.values());
            feeds.clear();
        }
        // FeedListeners then also get reloadFeeds with an empty list, while Listener objects only
        // get onMissionRemoved.
        notifyRemoved(removed);
        for (Object l : listeners)
            if (l instanceof FeedListener)
                ((FeedListener) l).reloadFeeds(Collections.<Feed>emptyList());
    }

    private void store(List<Feed> list, boolean notify) {
        List<Feed> added = new ArrayList<>(), updated = new ArrayList<>();
        synchronized (this) {
            for (Feed f : list)
                (feeds.put(f.getUid(), f) == null ? added : updated).add(f);
        }
        // Notifying after the synchronized block means listeners run without the lock held and can
        // call the synchronized getters.
        if (notify)
            notifyChanged(added, updated);
    }

    private void notifyChanged(List<Feed> added, List<Feed> updated) {
        for (Object l : listeners) {
            // An object that implements both kinds is treated only as a FeedListener, because that
            // check comes first; empty lists are never sent.
            if (l instanceof FeedListener) {
                if (!added.isEmpty())
                    ((FeedListener) l).onFeedsAdded(added);
                if (!updated.isEmpty())
                    ((FeedListener) l).onFeedsUpdated(updated);
            } else if (l instanceof Listener) {
                if (!added.isEmpty())
                    ((Listener) l).onFeedsAdded(added);
                if (!updated.isEmpty())
                    ((Listener) l).onFeedsUpdated(updated);
            }
        }
    }

    private void notifyRemoved(List<Feed> removed) {
        // Nothing is sent when no feed was removed.
        if (removed.isEmpty())
            return;
        for (Object l : listeners) {
            if (l instanceof FeedListener)
                ((FeedListener) l).onFeedsRemoved(removed);
            else if (l instanceof Listener)
                ((Listener) l).onMissionRemoved(removed);
        }
    }
}
