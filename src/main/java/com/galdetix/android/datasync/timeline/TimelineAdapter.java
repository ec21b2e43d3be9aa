/*
 * Feeds a list or grid view with timeline entries from a MissionFeedSource provider, keeping the
 * full list in allItems and the shown subset in visibleItems. refresh, refreshFeed, reload and
 * setViewMode ask the provider for entries and pass them to rebuildTimeline. rebuildTimeline
 * strips header and footer entries, puts them back for the current mode, and swaps both lists on
 * the UI thread before notifying the view. search filters allItems without replacing it, and
 * truncateTimeline limits unsearched lists to a per-provider batch size that reload grows. getView
 * binds each visible entry to a recycled row or grid cell holder and wires its popup menu through
 * TimelineRowClickListener.
 */
package com.galdetix.android.datasync.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import atak.core.akb;

import talvator.datasync.DataSyncPreferences;
import talvator.datasync.DataSyncUtils;
import talvator.datasync.EntryBase;
import talvator.datasync.FeedRefresh;
import talvator.datasync.FeedRepository2;
import talvator.datasync.FeedTimelineEntry;
import talvator.datasync.FeedTimelineModel;
import talvator.datasync.FileStore;
import talvator.datasync.MissionExportUtils;
import talvator.datasync.MissionFeedSource;
import talvator.datasync.ReverseGeocoder;
import talvator.datasync.TimelineEntry;
import talvator.datasync.TimelineEntryViewHolder;
import talvator.datasync.TimelineImageEntry;
import talvator.datasync.TimelineItem;
import talvator.datasync.TimelineSimilarProvider;
import talvator.datasync.TimelineToolbarItem;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ar;
import com.galdetix.android.maps.z;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.app.m;
import com.galdetix.coremap.conversions.CoordinateFormat;
import com.galdetix.coremap.conversions.CoordinateFormatUtilities;
import com.galdetix.coremap.conversions.Span;
import com.galdetix.coremap.conversions.SpanUtilities;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.locale.LocaleUtil;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.coords.DirectionType;
import com.galdetix.coremap.maps.coords.GeoBounds;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Only the refreshing flag is accessed under this object's lock; the list swaps made by
 * rebuildTimeline are deferred through mapView.post to the view's UI thread.
 */
public class TimelineAdapter extends BaseAdapter implements akb {

    public static final String WILDCARD = "*";
    /**
     * Shared formatter for snapshot file names; the millisecond field gives two snapshots of one
     * entry taken in different milliseconds distinct names.
     */
    private static final SimpleDateFormat SNAPSHOT_DATE_FORMAT = new SimpleDateFormat("yyyyMMMdd_HHmmss_SSS", LocaleUtil.getCurrent());
    private static final String LOG_TAG = "TimelineAdapter";

    /**
     * View modes; getView compares them with each holder's viewType to decide whether a recycled
     * view can be reused.
     */
    public static final int MODE_ROW = 0;
    public static final int MODE_GRID = 1;

    /**
     * Pending entries get a bold white title and this orange subtitle; all other entries use
     * DIM_COLOR for both.
     */
    private static final int HIGHLIGHT_COLOR = Color.argb(255, 245, 143, 19);
    private static final int DIM_COLOR = Color.argb(255, 187, 187, 187);

    /**
     * Sorts by descending timestamp: comparing an entry at 200 with one at 100 gives
     * Long.compare(100, 200), which is negative, so the 200 entry comes first.
     */
    public static final Comparator<TimelineEntry> NEWEST_FIRST = new Comparator<TimelineEntry>() {
        @Override
        public int compare(TimelineEntry entry1, TimelineEntry entry2) {
            long date1 = entry1.getTimestamp();
            long date2 = entry2.getTimestamp();

            return Long.compare(date2, date1);
        }
    };

    private final MapView mapView;
    private final Context viewContext;
    private final Context context;
    private final TimelineReceiver receiver;
    private final FeedRefresh feedStore;
    private final ViewGroup headerContainer;
    private final ViewGroup footerContainer;

    /**
     * allItems holds the full rebuilt list for the current provider; visibleItems is what getView
     * shows, either a truncated copy of allItems or the search results.
     */
    private List<TimelineEntry> allItems;
    private List<TimelineEntry> visibleItems;
    /**
     * Set by markRead while it notifies feeds and read by hasMoreItems; both access it under this
     * object's lock.
     */
    private Boolean refreshing;
    private String searchText;
    /**
     * Uid of the selected feed, or WILDCARD when all feeds are shown.
     */
    private String feedUid;
    private MissionFeedSource provider;
    /**
     * Current truncation size for each provider key, kept across refreshes until clear empties the
     * map.
     */
    private final Map<String, Integer> batchSizes;
    private int viewMode = MODE_ROW;

    public TimelineAdapter(MapView mapView, Context context, TimelineReceiver receiver, ViewGroup header, ViewGroup footer) {

        this.mapView = mapView;
        // viewContext is the map view's context, used for resource lookups such as the tablet
        // flag; context is the caller's and is used for placeholder views.
        this.viewContext = mapView.getContext();
        this.context = context;
        this.receiver = receiver;
        this.feedStore = receiver.getMissionRepository();
        this.refreshing = false;
        this.provider = null;
        this.batchSizes = new HashMap<>();

        this.allItems = new ArrayList<>();
        this.visibleItems = new ArrayList<>();
        this.headerContainer = header;
        this.footerContainer = footer;
    }

    /**
     * Changes items in place and then publishes it. A null or empty non-search list returns early
     * and leaves the current display as it is. An empty search list still goes through, so the
     * view shows no results. Because the list is mutated, applySearch passes in a copy of
     * allItems.
     */
    private void rebuildTimeline(final List<TimelineEntry> items, final boolean modelSearch) {

        boolean isEmpty = FileSystemUtils.isEmpty(items);

        if(!modelSearch && isEmpty) {
            return;
        }

        TimelineItem header = null;
        TimelineEntry footer = null;

        // strip the header and footer items, they are added back below
        Iterator<TimelineEntry> iter = items.iterator();
        // Every TimelineItem and FeedTimelineEntry is removed. Of the TimelineItem entries that
        // are not toolbars, the last one seen becomes the header, so only one of them comes back.
        while(iter.hasNext()) {
            final TimelineEntry entry = iter.next();
            if(entry instanceof TimelineItem) {
                if(!(entry instanceof TimelineToolbarItem))
                    header = (TimelineItem) entry;
                iter.remove();
            } else if(entry instanceof FeedTimelineEntry) {
                iter.remove();
            } else if(entry instanceof TimelineImageEntry) {
                TimelineImageEntry tie = (TimelineImageEntry)entry;

                // Image entries that are ready but not prefetchable are reloaded only when the
                // datasyncTimelineSnapshots preference is nonzero.
                if (!tie.isPrefetchable() && tie.isReady()) {
                    int useSnapshots = (int) DataSyncPreferences.get("datasyncTimelineSnapshots");
                    if(useSnapshots != 0)
                        tie.reload();
                }
            }
        }

        // add back in locally
        if(!isEmpty && viewMode == MODE_ROW) {
            // Inserting the header and then the toolbar at index 0 leaves the toolbar at position
            // 0 and the header at 1. In grid mode neither goes into the list; both are placed in
            // headerContainer instead.
            if(header != null) {
                items.add(0, header);
            }
            items.add(0, new TimelineToolbarItem(receiver));
        }

        // Add back in the feed footer item if applicable - never add this to the search model
        if(!modelSearch) {
            // A fresh footer is built from feedUid on every non-search rebuild; search results
            // never get one.
            footer = createFooterEntry();
        }

        // Add the footer
        final TimelineEntry ffinal = footer;
        final TimelineItem hfinal = header;
        final boolean modelSearchFinal = modelSearch;
        // The list swap, the notification and the container updates all run together in one
        // runnable on the map view's UI thread.
        mapView.post(new Runnable() {
            @Override
            public void run() {

                // A search rebuild leaves allItems as the unfiltered source, so a later empty
                // search can restore it.
                if(!modelSearchFinal)
                    allItems = items;
                // Search results are shown whole, while other lists are cut to the batch size.
                // truncateTimeline always returns a new list, so the footer below is appended once
                // to each list and not twice to a shared one.
                visibleItems = modelSearchFinal ? items : truncateTimeline(items);

                // In grid mode the footer stays out of both lists and is shown in footerContainer
                // instead.
                if(ffinal != null && viewMode != MODE_GRID) {
                    allItems.add(ffinal);
                    visibleItems.add(ffinal);
                }

                notifyDataSetChanged();

                // set the other containers up
                headerContainer.removeAllViews();
                // Both containers are cleared on every rebuild and filled only in grid mode, so in
                // row mode they stay empty.
                footerContainer.removeAllViews();
                if(viewMode == MODE_GRID) {
                    headerContainer.addView(new TimelineToolbarItem(receiver).createView(
                            headerContainer, headerContainer));
                    if(hfinal != null) {
                        headerContainer.addView(hfinal.createView(
                                headerContainer, headerContainer));
                    }

                    if(ffinal instanceof FeedTimelineEntry) {
                        footerContainer.addView(ffinal.createView(footerContainer, footerContainer));
                    }
                }
            }
        });

    }

    /**
     * Exports an image of an entry. If a static PNG named by the entry's latest hash exists in the
     * capture directory, it is copied. Otherwise, when a view and holder are given, the view's
     * drawing cache is captured and written. With neither, a not-found toast is shown and nothing
     * is written. Each failure logs, shows a toast naming the export directory and returns early,
     * so the success toast appears only after a completed copy or write.
     */
    public static void saveSnapshot (View contentView, TimelineEntryViewHolder holder, TimelineEntry timelineEntry) {

        String menuTitle = timelineEntry.getLabel();
        // Colons are replaced because the label becomes part of a file name: the label "Photo: A"
        // gives a name that starts with "Photo - A-", followed by the formatted time and ".jpg".
        menuTitle = menuTitle.replace(":", " - ");
        Log.i(LOG_TAG, "Taking Snapshot: " + menuTitle);

        String snapshotName = menuTitle + "-" +
                SNAPSHOT_DATE_FORMAT.format(new CoordinatedTime().getMilliseconds()) + ".jpg";

        File output = MissionExportUtils.resolveExportFile(snapshotName);
        File staticSnapshot = new File(FileStore.CAPTURE_DIR, timelineEntry.getLatestHash() + ".png");

        if (staticSnapshot.exists() || contentView == null || holder == null) {
            if (!staticSnapshot.exists()) {
                DataSyncUtils.showToastResource(R.string.map_snapshot_not_found);
                return;
            }

            // existing static snapshot should already exist - copy to exportPath
            try {
                FileSystemUtils.copyFile(staticSnapshot, output);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Failed to copy " + staticSnapshot + " to " + output, e);
                DataSyncUtils.showToastResource(R.string.timeline_snapshot_failed, output.getParent());
                return;
            }
        } else {
            // Hide the menu button so it does not show up on the snapshot
            holder.expandButton.setVisibility(View.INVISIBLE);

            // The drawing cache is enabled only for this capture and disabled again at once. The
            // expand button is restored before the write, so it comes back even if the write
            // fails.
            contentView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(contentView.getDrawingCache());
            contentView.setDrawingCacheEnabled(false);

            holder.expandButton.setVisibility(View.VISIBLE);

            try (FileOutputStream fos = new FileOutputStream(output)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100 , fos);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Screenshot error", e);
                DataSyncUtils.showToastResource(R.string.timeline_snapshot_failed, output.getParent());
                return;
            }
        }

        DataSyncUtils.showToastResource(R.string.timeline_snapshot_saved, output.getParent());
    }

    /**
     * Performs a filter of the existing entries and
     * rebuilds the timeline after applying the search
     * @return the filtered list
     */
    private List<TimelineEntry> applySearch() {
        List<TimelineEntry> searchResults = null;

        // Matching uses searchText as search stored it, already lowercased. With empty text the
        // full list is rebuilt from a copy of allItems and null is returned.
        if(!FileSystemUtils.isEmpty(searchText)) {

            Log.d(LOG_TAG, "search: " + searchText);
            searchResults = new ArrayList<>();
            for(TimelineEntry entry : allItems) {
                if(entry.matchesSearch(searchText))
                    searchResults.add(entry);
            }

            rebuildTimeline(searchResults, true);
        } else {
            rebuildTimeline(new ArrayList<>(allItems), false);
        }

        return searchResults;
    }

    private synchronized void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * Display the location information for any timeline item with a location
     * @param holder the current view holder
     */
    private void updateLocationInfo(TimelineEntryViewHolder holder) {

        // only show locations in row mode or on tablets
        if (getViewMode() == MODE_GRID && !viewContext.getResources().getBoolean(m.e.isTablet))
            return;

        // The entry is captured so the asynchronous geocode result can be checked against whatever
        // entry the recycled holder shows when the result arrives.
        final TimelineEntry entry = holder.timelineEntry;
        if(entry instanceof z) {
            final z tagItem = (z) entry;
            GeoPoint gp = tagItem.getPoint(null);
            final GeoBounds bounds = tagItem.getBounds(null);
            // Entries without a point get no location, distance or bearing text. The coordinate
            // text is shown at once and is replaced only if geocoding returns an address.
            if(gp != null) {
                final CoordinateFormat coordFormat = DataSyncPreferences.getCoordinateFormat();
                // add the location
                holder.contentLocation.setVisibility(View.VISIBLE);
                holder.contentAddress.setText(CoordinateFormatUtilities.formatToString(gp, coordFormat));

                ReverseGeocoder.reverseGeocode(gp, new ReverseGeocoder.Callback() {
                    @Override
                    public void onResult(Address address, String addressText) {
                        // Results are ignored if the holder has since been rebound to another
                        // entry, or if they carry no address or no text.
                        if (holder.timelineEntry == entry && address != null && !FileSystemUtils.isEmpty(addressText)) {
                            // When the entry's bounds span some latitude, the address is
                            // reformatted from the Address object instead of using the supplied
                            // text.
                            if (bounds != null && bounds.getNorth() != bounds.getSouth())
                                addressText = ReverseGeocoder.formatAddress(address);

                            if (!FileSystemUtils.isEmpty(addressText)) {
                                final String resolved = addressText;
                                // The text is set through runOnMainThread, so the view is updated
                                // on the UI thread whatever thread delivers the callback.
                                DataSyncUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.contentAddress.setText(resolved);
                                    }
                                });
                            }
                        }
                    }
                });

                // add the distance and bearing
                final ar selfMarker = mapView.getSelfMarker();
                // A self marker that has no group counts as no location, which hides the distance
                // text.
                GeoPoint selfLoc = (selfMarker == null || selfMarker.getGroup() == null) ? null : selfMarker.getPoint();
                if (selfLoc != null && selfLoc.isValid()) {
                    float[] result = new float[2];
                    // result[0] receives the distance in meters, which is formatted in the
                    // preferred range units. result[1] receives the initial bearing in degrees,
                    // which selects the direction abbreviation shown after the distance.
                    Location.distanceBetween(
                            selfLoc.getLatitude(), selfLoc.getLongitude(),
                            gp.getLatitude(), gp.getLongitude(),
                            result);

                    final int rangeUnits = DataSyncPreferences.getRangeUnits();
                    final DirectionType direction = DirectionType.getDirection(result[1]);
                    holder.contentRightText.setVisibility(View.VISIBLE);
                    holder.contentRightText.setText(SpanUtilities.formatType(rangeUnits, result[0], Span.METER) + " " + direction.getAbbreviation());
                } else {
                    holder.contentRightText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A feed qualifies only when the feed store exists and the feed is valid and reports a
     * subscription through either isSubscribedOnServer or isSubscribed.
     */
    private boolean canShowFeed(Feed feed) {
        return (feedStore != null) && (feed != null) && feed.isValid()
                && (feed.isSubscribedOnServer() || feed.isSubscribed());
    }

    /**
     * Lists shorter than 6 entries in row mode, or 9 in grid mode, are copied whole; longer lists
     * keep only their first getBatchSize() entries. For 30 row entries and a batch of 8, the first
     * 8 are kept; after one reload the batch is 14, so 14 are kept. With 7 row entries and a batch
     * of 8, all 7 stay.
     */
    private List<TimelineEntry> truncateTimeline(final List<TimelineEntry> items) {
        final int maxblocks = (viewMode == MODE_ROW) ? 6 : 9;
        if(FileSystemUtils.isEmpty(items)
                || items.size() < maxblocks)
            return new ArrayList<>(items);

        int MAX_TIMELINE_BLOCKS = getBatchSize();

        Log.d(LOG_TAG, "truncating: " + items.size() + ", to size: " + MAX_TIMELINE_BLOCKS);

        List<TimelineEntry> truncated = new ArrayList<>();

        for(TimelineEntry entry : items) {
            truncated.add(entry);

            if(truncated.size() >= MAX_TIMELINE_BLOCKS) {
                Log.d(LOG_TAG, "truncated: " + truncated.size() + " of " + items.size());
                break;
            }
        }

        return truncated;
    }

    /**
     * Identify items that need caching
     * @param entries the sorted list of entries
     */
    private void cacheTimeline(final List<TimelineEntry> entries) {

        // Scans for image entries that report isReady, logging each one found and logging again
        // when there are none.
        if(FileSystemUtils.isEmpty(entries)) {
            Log.d(LOG_TAG, "cacheTimeline, no items");
            return;
        }

        // build the list of items that need to be downloaded
        List<TimelineImageEntry> needsCache = new ArrayList<>();
        for(TimelineEntry entry : entries) {
            if(entry instanceof TimelineImageEntry) {
                TimelineImageEntry imageEntry = ((TimelineImageEntry) entry);
                if(imageEntry.isReady()) {
                    Log.d(LOG_TAG, "needsCache: " + entry);
                    needsCache.add(imageEntry);
                }
            }
        }

        if(FileSystemUtils.isEmpty(needsCache)) {
            Log.d(LOG_TAG, "cacheTimeline, no item  need caching");
        }
    }

    /**
     * Returns 0 when there is no provider. Otherwise the size is stored per provider key and
     * starts at 8 in row mode or 9 in grid mode the first time a key is seen. The mode at that
     * first call sets the starting value until clear empties the map.
     */
    private int getBatchSize() {
        int MAX_TIMELINE_BLOCKS = 0;

        if(provider == null) {
            return MAX_TIMELINE_BLOCKS;
        }

        final String key = provider.getKey();
        Integer batchSize = batchSizes.get(key);
        if(batchSize == null) {
            Log.d(LOG_TAG, "getBatchSize init: " + key);
            MAX_TIMELINE_BLOCKS = (viewMode == MODE_ROW) ? 8 : 9;
            batchSizes.put(key, MAX_TIMELINE_BLOCKS);
        } else {
            MAX_TIMELINE_BLOCKS = batchSize;
        }

        return MAX_TIMELINE_BLOCKS;
    }

    private TimelineEntry createFooterEntry() {
        // Called before the UI-thread swap, so the footer reflects the feedUid set by the refresh
        // that triggered the rebuild.
        Feed footerFeed = FeedRepository2.getInstance().getFeed(feedUid);
        Log.d(LOG_TAG, "getFooterEntry: " + feedUid);
        return new FeedTimelineEntry(receiver, footerFeed);
    }

    /**
     * Reads through getBatchSize, which seeds a missing key first, then adds 6 in row mode or 9 in
     * grid mode. A row-mode key therefore goes 8, 14, 20 over successive reloads. Without a
     * provider nothing changes.
     */
    private void increaseBatchSize() {
        if(provider != null) {
            final String key = provider.getKey();
            Integer batchSize = getBatchSize();

            int SIZE_INCR = (viewMode == MODE_ROW) ? 6 : 9;
            batchSize += SIZE_INCR;

            Log.d(LOG_TAG, "increaseBatchSize: " + key + " = " + batchSize);

            batchSizes.put(key, batchSize);
        }
    }

    public boolean isFeedSelected(Feed feed) {

        // A null feed and a feed without a uid both map to WILDCARD, so they match only while all
        // feeds are shown.
        String selected = (feed != null) ? feed.getUid() : null;
        selected = (selected == null) ? WILDCARD : selected;

        return FileSystemUtils.isEquals(feedUid, selected);
    }

    public boolean isShowingAllFeeds() {
        // A WILDCARD feedUid counts as all feeds only when the provider is not a
        // TimelineSimilarProvider.
        return (FileSystemUtils.isEquals(feedUid, WILDCARD) && !(provider instanceof TimelineSimilarProvider));
    }

    public boolean hasMoreItems() {
        boolean refresh;
        synchronized (this) {
            refresh = refreshing;
        }

        // More items are reported while markRead is notifying feeds, or while the provider reports
        // itself enabled.
        return (refresh || (provider != null && provider.isEnabled()));
    }

    public void reload() {
        // Grows the current provider's batch before refreshing, so the next truncation keeps more
        // entries. With no provider, refresh only logs and returns.
        increaseBatchSize();
        refresh(provider);
    }

    /**
     * Iterate the timeline entries before the position and mark read
     */
    public void markRead(int position) {

        // Negative positions are rejected; positions past the end are bounded by the loop's size
        // check.
        if (position < 0) {
            Log.w(LOG_TAG, "markRead invalid: " + position);
            return;
        }

        Log.d(LOG_TAG, "markRead: " + position);
        Set<Feed> feeds = new HashSet<>();
        boolean needsUpdate = false;
        for(int i = 0; i < position && i < visibleItems.size(); i++) {
            final TimelineEntry entry = visibleItems.get(i);
            final Feed feed = entry.getFeed();
            // needsUpdate stays true once any earlier entry is syncable, so from that entry onward
            // every non-null feed up to position is collected. The set drops duplicates, so each
            // feed is notified once.
            needsUpdate |= entry.isSyncable();
            if(needsUpdate && feed != null)
                feeds.add(feed);
        }

        // refreshing stays true while feeds are notified, so hasMoreItems reports true during that
        // time.
        setRefreshing(true);
        if (needsUpdate && !feeds.isEmpty()) {
            for(Feed toRefresh : feeds) {
                if(toRefresh != null)
                    toRefresh.notifyUpdate();
            }

            DataSyncUtils.stopDataSyncTool();
        }
        setRefreshing(false);
    }


    /**
     * Stores p as the provider before checking its feed. A feed that no longer qualifies is handed
     * to refreshFeed(null), which installs an all-feeds model in its place. Otherwise feedUid
     * follows the provider's feed, or WILDCARD when it has none, and the provider's entries are
     * rebuilt.
     */
    public void refresh(final MissionFeedSource p) {
        if(p == null) {
            Log.w(LOG_TAG, "refresh provider invalid");
            return;
        }

        Log.d(LOG_TAG, "refresh, provider: " + p);

        // reset the provider
        provider = p;

        Feed feed = p.getFeed();
        if (feed != null && !canShowFeed(feed)) {
            // Filtered feed no longer qualifies to be shown; show all feeds instead.
            refreshFeed(null);
            return;
        }

        feedUid = (feed != null) ? feed.getUid() : WILDCARD;

        // build the feed model
        final List<TimelineEntry> items = provider.get();
        rebuildTimeline(items, false);
    }
    /**
     * Refresh a TimelineEntry list for a selected mission feed
     * @param feedUid the feed uid
     */
    public void refreshFeed(String feedUid) {
        List<Feed> myFeeds = new ArrayList<>();
        // feedUid starts at WILDCARD and changes only if the given uid names a feed that
        // canShowFeed accepts. An empty, unknown or unqualified uid falls back to every feed in
        // the repository.
        this.feedUid = WILDCARD;

        // build mission model based on the selected feed or all feeds.
        Feed f = null;
        if(!FileSystemUtils.isEmpty(feedUid)) {
            f = FeedRepository2.getInstance().getFeed(feedUid);
            if(canShowFeed(f)) {
                this.feedUid = feedUid;
                f.h1();
            }
        }

        if (this.feedUid.equals(WILDCARD) || f == null) {
            Log.d(LOG_TAG, "refresh all");
            myFeeds = FeedRepository2.getInstance().getFeeds();
        } else {
            Log.d(LOG_TAG, "refresh: " + this.feedUid);
            myFeeds.add(f);
        }

        Log.d(LOG_TAG, "refresh, mission cnt: " + myFeeds.size());

        // build the feed model
        provider = new FeedTimelineModel(receiver, myFeeds);
        final List<TimelineEntry> items = provider.get();

        rebuildTimeline(items, false);
    }

    List<TimelineEntry> search(String searchText, boolean force) {
        // The filter reruns when forced or when the text differs from the stored text, which is
        // kept lowercased. Otherwise a copy of the visible list is returned. A rerun with empty
        // text returns null after the full list is restored.
        if(force || !FileSystemUtils.isEquals(this.searchText, searchText)) {
            this.searchText = (!FileSystemUtils.isEmpty(searchText)) ? searchText.toLowerCase() : searchText;
            return applySearch();
        } else {
            Log.d(LOG_TAG, "Skipping search: " + searchText);
            return new ArrayList<>(visibleItems);
        }
    }

    public void setViewMode(int viewMode) {
        // Only a real change triggers a refresh, which rebuilds with the new mode's header
        // placement and truncation limits.
        if(this.viewMode != viewMode) {
            this.viewMode = viewMode;
            refresh(provider);
        }
    }

    @Override
    public void dispose() {
        clear();
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null entry gets an empty placeholder view. Swipeable entries first try to build their
        // own view from convertView, and only a null result falls back to the standard row or
        // cell.
        final TimelineEntry current = visibleItems.get(position);
        if(current == null)
            return new View(context);

        // Let TimelineEntry create and bind to the convertView if it can
        if (current.isSwipeable()) {
            convertView = current.createView(convertView, parent);
            if(convertView != null)
                return convertView;
        }

        // build the row holder for the cell
        TimelineEntryViewHolder holder = null;
        if(convertView != null) {
            holder = (TimelineEntryViewHolder) convertView.getTag();
        }

        // recycle mismatched views
        if(holder == null || holder.viewType != viewMode) {
            // A recycled view is reused only when its holder was built for the current mode;
            // otherwise a row or grid layout is inflated and tagged with a new holder.
            convertView = DataSyncUtils.inflateViewInGroup(
                    (viewMode == MODE_ROW)
                            ? R.layout.datasync_timeline_row
                            : R.layout.datasync_timeline_grid_cell, parent);
            holder = new TimelineEntryViewHolder(viewMode, convertView);
            convertView.setTag(holder);
        }

        holder.timelineEntry = current;
        holder.timelineAdapter = this;
        // Holder state is reset before binding because a recycled holder still carries the
        // previous entry's content.
        holder.setContentVisible(false);

        current.setHeaderIcon(holder.userIcon);

        String title = current.getLabel();
        boolean overrideShowMessage = false;

        // Rows prefer the label; grid cells, and rows without a label, use the title.
        if(title == null || holder.viewType == MODE_GRID) {
            title = current.getTitle();
        }

        Feed entryFeed = current.getFeed();

        holder.titleView.setText(title);
        holder.subtitleView.setText(current.getSubtitle());

        // The feed name appears only when the provider is synced and the entry has a feed.
        if (provider.isSynced() && entryFeed != null) {
            holder.missionView.setVisibility(View.VISIBLE);
            holder.missionView.setText(" (" + entryFeed.getName() + ") ");
        } else {
            holder.missionView.setVisibility(View.GONE);
        }

        // Location, content button, progress and badge are reset here; updateLocationInfo and the
        // entry's bind can turn them on again.
        holder.contentLocation.setVisibility(View.GONE);
        holder.contentButton.setOnClickListener(null);
        holder.contentLayout.setVisibility(View.VISIBLE);
        holder.contentProgress.setVisibility(View.GONE);
        holder.downloadProgress.setVisibility(View.GONE);
        holder.setAttachmentBadge(0, null);

        current.getStatus();
        // Entries that are not the latest version show only their not-latest message: bind is
        // skipped, hashtags are cleared and no location info is shown.
        if (current instanceof EntryBase
                && !((EntryBase) current).isLatest()) {
            // we have old content not worth showing hashtags or details for
            overrideShowMessage = true;
            holder.setMessage(((EntryBase) current).getNotLatestMessage());
            holder.setAttachmentBadge(0, null);

            holder.expandButton.setVisibility(View.VISIBLE);
        } else if(current instanceof z) {
            updateLocationInfo(holder);
        }

        // bind the view
        if(!overrideShowMessage) {
            current.bind(holder);
        }

        // update the popup menu
        final Set<Integer> visibleMenuItems = current.getVisibleMenuItems();
        // The expand button is hidden when the entry has no menu items. Its listener is rebuilt on
        // every bind, so it always refers to the current entry, view and holder.
        holder.expandButton.setVisibility(visibleMenuItems.isEmpty()
                ? View.INVISIBLE : View.VISIBLE);
        holder.expandButton.setOnClickListener(
                new TimelineRowClickListener(this, current, convertView, holder));

        // update the availability status
        holder.availabilityView.setState(current.getStatus());

        // Pending entries stand out with a bold white title and an orange subtitle; other entries
        // are plain and dimmed.
        int titleFormatting = (!current.isPending()) ? Typeface.NORMAL : Typeface.BOLD;
        int titleColor = (!current.isPending()) ? DIM_COLOR : Color.WHITE;
        int subTitleColor = (!current.isPending()) ? DIM_COLOR : HIGHLIGHT_COLOR;
        holder.titleView.setTypeface(null, titleFormatting);
        holder.titleView.setTextColor(titleColor);
        holder.subtitleView.setTextColor(subTitleColor);

        if(current instanceof TimelineImageEntry) {
            ((TimelineImageEntry) current).showPrefetchProgress(holder);
        }

        holder.setHashtags(overrideShowMessage ? null : current.getTags());

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void clear() {
        // Drops the provider, both lists, the batch sizes and the search text; feedUid and
        // viewMode are kept.
        provider = null;

        allItems.clear();
        batchSizes.clear();
        visibleItems.clear();
        searchText = null;
    }

    public int getViewMode() {
        return viewMode;
    }

    public int getIndex(String contentUid) {
        // Matches contentUid against each visible entry's latest hash. An empty uid, or no match,
        // returns 0, the same result as a match on the first entry.
        if(FileSystemUtils.isEmpty(contentUid))
            return 0;

        for(int i = 0; i < visibleItems.size(); i++) {
            boolean equal = FileSystemUtils.isEquals(contentUid,
                    visibleItems.get(i).getLatestHash());
            if(equal) {
                Log.d(LOG_TAG, "getIndex: " + contentUid + ", " + i);
                return i;
            }
        }

        Log.w(LOG_TAG, "getIndex unable to find: " + contentUid);
        return 0;
    }

    public TimelineEntry getItemAt(int index) {
        // Indexes at or past the end return null.
        if(index >= visibleItems.size())
            return null;
        return visibleItems.get(index);
    }

    public String getFeedUid() {
        return feedUid;
    }


    public MissionFeedSource getProvider() {
        return provider;
    }

    public String getSearchText() {
        return searchText;
    }

    public boolean hasFilter() {
        // Compares sizes only, so an unsearched list that was truncated also counts as filtered.
        return allItems.size() != visibleItems.size();
    }

    public boolean providerContains(String uid) {
        // Returns false for an empty uid, for no provider and for a TimelineSimilarProvider;
        // otherwise the provider decides.
        if(!FileSystemUtils.isEmpty(uid) && provider != null
                && !(provider instanceof TimelineSimilarProvider)) {
            return provider.contains(uid);
        }

        return false;
    }
}
