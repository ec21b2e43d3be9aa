/*
 * Orders hierarchy entries so that every FeedListItem comes before any other entry. Two feeds
 * compare by active state, then pinned state, then ascending rank, then
 * SortedHierarchyList.timeComparator. Feed state is read through a static per-UID cache whose
 * entries are rebuilt once older than cacheTimeout, so repeated comparisons within one sort reuse
 * the same values. Between two server entries the connected one comes first, and all other pairs
 * fall back to the time comparator.
 */
package talvator.datasync;

import android.os.SystemClock;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.Feed;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Sorts feeds by their cached status, then by rank, then by the default order.
 * Feeds come before other items and connected servers before disconnected ones.
 */
public class FeedStatusSorter extends com.galdetix.android.hierarchy.d.a {

    /**
     * How long a cached feed status is used, in milliseconds
     */
    private static long cacheTimeout = 5000L;
    /**
     * Static, so cached states are shared by all sorter instances and persist across sorts; keyed
     * by feed UID.
     */
    private static final Map<String, CacheEntry> sortCache = new HashMap<>();
    /**
     * Snapshot of the feed fields the comparator needs, plus the elapsedRealtime when it was
     * taken.
     */
    private static class CacheEntry {
        Feed feed;
        boolean isActive;
        boolean isPinned;
        int rank;
        long cachedAt;
    }

    public static final Comparator<com.galdetix.android.hierarchy.d> comparator = new Comparator<com.galdetix.android.hierarchy.d>() {
        @Override
        public int compare(com.galdetix.android.hierarchy.d item1, com.galdetix.android.hierarchy.d item2) {
            // feed
            if (item1 instanceof FeedListItem) {
                if (item2 instanceof FeedListItem) {
                    Feed feed1 = ((FeedListItem) item1).getFeed();
                    Feed feed2 = ((FeedListItem) item2).getFeed();
                    CacheEntry entry1 = sortCache.get(feed1.getUid());
                    CacheEntry entry2 = sortCache.get(feed2.getUid());
                    // Rebuilt when missing or stale. With the 5000 ms timeout, an entry cached at
                    // 10000 ms is reused while now is at most 15000 and rebuilt after that.
                    if (entry1 == null || (entry1.cachedAt + cacheTimeout) < SystemClock.elapsedRealtime()) {
                        entry1 = new CacheEntry();
                        entry1.feed = feed1;
                        // Active requires both isValid and isSubscribedOnServer; pinned comes from
                        // isSubscribed alone.
                        entry1.isActive = feed1.isValid() && feed1.isSubscribedOnServer();
                        entry1.isPinned = feed1.isSubscribed();
                        entry1.rank = feed1.getSyncState();
                        entry1.cachedAt = SystemClock.elapsedRealtime();

                        sortCache.put(feed1.getUid(), entry1);
                    }
                    if (entry2 == null || (entry2.cachedAt + cacheTimeout) < SystemClock.elapsedRealtime()) {
                        entry2 = new CacheEntry();
                        entry2.feed = feed2;
                        entry2.isActive = feed2.isValid() && feed2.isSubscribedOnServer();
                        entry2.isPinned = feed2.isSubscribed();
                        entry2.rank = feed2.getSyncState();
                        entry2.cachedAt = SystemClock.elapsedRealtime();

                        sortCache.put(feed2.getUid(), entry2);
                    }
                    boolean isActive1 = entry1.isActive;
                    boolean isActive2 = entry2.isActive;
                    // Active feeds come first, then pinned ones; each -1 places item1 earlier.
                    if (isActive1 && !isActive2)
                        return -1;
                    if (!isActive1 && isActive2)
                        return 1;

                    boolean isPinned1 = entry1.isPinned;
                    boolean isPinned2 = entry2.isPinned;
                    if (isPinned1 && !isPinned2)
                        return -1;
                    if (!isPinned1 && isPinned2)
                        return 1;

                    int rank1 = entry1.rank;
                    int rank2 = entry2.rank;
                    // A lower sync state sorts first, so rank 0 precedes rank 2.
                    if (rank1 > rank2)
                        return 1;
                    if (rank1 < rank2)
                        return -1;

                    // both are the same, do a time compare
                    return SortedHierarchyList.timeComparator.compare(item1, item2);
                } else {
                    // A feed against a non-feed returns -1, and the reverse case returns 1,
                    // keeping all feeds ahead of other entries.
                    return -1;
                }
            } else {
                if (item2 instanceof FeedListItem) {
                    return 1;
                }
            }

            // servers
            if (item1 instanceof FeedServerHierarchyListItem && item2 instanceof FeedServerHierarchyListItem) {
                com.galdetix.comms.p server1 = ((FeedServerHierarchyListItem) item1).getServerConnection();
                com.galdetix.comms.p server2 = ((FeedServerHierarchyListItem) item2).getServerConnection();

                // A null connection counts as disconnected.
                boolean server1Connected = (server1 != null) && server1.o();
                boolean server2Connected = (server2 != null) && server2.o();

                if (server1Connected && !server2Connected)
                    return -1;
                if (!server1Connected && server2Connected)
                    return 1;
            }

            // Reached for two non-feed entries that are not both servers, or for two servers in
            // the same connection state.
            return SortedHierarchyList.timeComparator.compare(item1, item2);
        }
    };

    public FeedStatusSorter() {
        super(comparator);
    }

    public String b() {
        return DataSyncUtils.getLocalizedString(R.string.sort_status);
    }

    public String c() {
        return DataSyncUtils.getAppString(com.galdetix.app.m.h.status_sort);
    }
}
