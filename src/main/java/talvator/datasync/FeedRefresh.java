package talvator.datasync;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import atak.core.akb;
import atak.core.ft;
import atak.core.fv;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ak;
import com.galdetix.android.maps.ao;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Show datasync feeds in the Overlay Manager
 *
 */
public class FeedRefresh extends com.galdetix.android.overlay.a
        implements FeedRepository2.FeedListener,
        com.galdetix.android.hierarchy.k, atak.core.ta, akb {
    /**
     * Overlay listed in the hierarchy manager. It keeps one list item per feed UID, follows
     * repository feed changes and refreshes whichever of the timeline or hierarchy list is open.
     */
    private final MapView mapView;
    private final Context viewContext;
    private final Context appContext;

    // Map of feed UID to its list item
    private final Map<String, FeedListItem> feedItems = new HashMap<>();

    // Map controller for feed content
    private final FeedDashboard feedMapController;

    private CheckBox nonFeedCheckBox;
    private View serverStatusView;

    // Footer used to show non-feed map items and server status
    private View footerView;
    private View overlayHeaderView;
    private View missionHeaderView;

    // Hierarchy instance that "owns" this overlay
    private com.galdetix.android.hierarchy.b hierarchyList;

    // Timeline UI drop-down
    private final TimelineReceiver timelineReceiver;

    /**
     * Open up the mission timeline list of all feeds + non-feed
     */
    public static void showMissionList() {
        // Does nothing when no FeedRefresh is registered with the current map view.
        FeedRefresh instance = FeedRefresh.getInstance();
        if (instance == null) {
            return;
        }

        // Display the mission timeline
        if (isMissionTimelineEnabled()) {
            openFeed(instance.timelineReceiver.getCurrentFeed());
        } else {
            // Switch to the hierarchy overlay
            AtakBroadcast.getInstance().a(DataSyncUtils
                    .createManageHierarchyIntent().putExtra("isRootList", true));
        }

    }

    /**
     * Show a feed
     *
     * @param feed Datasync Feed
     */
    public static void showFeed(Feed feed) {
        // A null feed is ignored; showMissionList is the entry point that needs no feed.
        if (feed == null) {
            return;
        }

        // Display the mission timeline
        if (isMissionTimelineEnabled()) {
            openFeed(feed);
        }

        // Switch to this feed in the hierarchy overlay
        else {
            AtakBroadcast.getInstance().a(DataSyncUtils
                    .createManageHierarchyIntent(feed.getUid()));
        }
    }

    /**
     * Open a feed timeline directly
     *
     * @param feed Feed
     */
    public static void openFeed(Feed feed) {
        openFeedWithFilter(feed, null);
    }

    // Open a feed timeline with the non-feed content visibility option
    public static void openFeedWithOption(Feed feed, Boolean nonFeedVisibility) {
        // A null feed gives a null UID, which is passed on unchanged to the timeline intent.
        final String feedUid = feed == null ? null : feed.getUid();
        dispatchTimelineIntent(feedUid, null, nonFeedVisibility);
    }

    public static void openFeedWithFilter(Feed feed, String filter) {
        final String feedUid = feed == null ? null : feed.getUid();
        dispatchTimelineIntent(feedUid, filter, null);
    }

    /**
     * Hands the intent straight to the receiver's onReceive with a null context instead of
     * broadcasting it, so it is handled on the calling thread before this returns.
     */
    public static void dispatchTimelineIntent(String feedUid, String filter,
            Boolean showNonFeed) {
        FeedRefresh overlay = FeedRefresh.getInstance();
        if (overlay == null) {
            return;
        }

        // Notify the timeline receiver
        Intent timelineIntent = DataSyncUtils.createTimelineIntent(feedUid,
                filter, showNonFeed);
        overlay.timelineReceiver.onReceive(null, timelineIntent);
    }

    // Open the timeline for all feeds
    public static void showAllFeeds(boolean showNonFeed) {
        // "*" is the feed UID that stands for all feeds.
        dispatchTimelineIntent("*", null, showNonFeed);
    }

    public FeedRefresh(MapView mapView, Context appContext,
            TimelineReceiver timelineReceiver) {
        this.mapView = mapView;
        // The context with the correct theme to use
        this.viewContext = mapView.getContext();
        this.appContext = appContext;
        this.feedMapController = new FeedDashboard(mapView, appContext);
        this.timelineReceiver = timelineReceiver;

        // Items for feeds already in the repository are built here; the listener registered next
        // handles changes after that point.
        refreshFeeds(FeedRepository2.getInstance().getFeeds());
        FeedRepository2.getInstance().addListener(this);
    }

    /**
     * Schedule a refresh on the main thread
     */
    private void scheduleRefresh() {
        // Posted to the map view so the UI is touched on its thread. An open timeline takes
        // priority over the hierarchy list; when neither applies, nothing is refreshed.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                if (timelineReceiver != null && !timelineReceiver.isClosed()) {
                    timelineReceiver.refreshCurrent();
                } else if (hierarchyList != null && hierarchyList.c()) {
                    hierarchyList.i();
                }
            }
        });
    }

    /**
     * Get the list item for a feed
     * If it already exists then it is returned as-is
     * If not then it is created
     *
     * @param feeds List of feeds
     * @return List of list items
     */
    private List<FeedListItem> getOrCreateItems(List<Feed> feeds) {

        // Build list of view models
        List<FeedListItem> ret = new ArrayList<>();

        // Holds the map lock for the whole pass, including disposeItem, so readers never see a
        // disposed item still mapped. The result is in the same order as the input list.
        synchronized (feedItems) {
            for (Feed feed : feeds) {
                FeedListItem li = feedItems.get(feed.getUid());
                // Create it if missing or bound to another feed instance
                if (li == null || li.getFeed() != feed) {
                    if (li != null) {
                        li.disposeItem();
                    }

                    li = new FeedListItem(mapView, appContext, this, feed);
                    feedItems.put(feed.getUid(), li);
                }

                // Ready for display
                ret.add(li);
            }
        }

        return ret;
    }

    /**
     * Get a reference to the overlay that is currently loaded into the map view
     * Don't keep references to this overlay
     *
     * @return Feed refresh overlay
     */
    @Deprecated
    public static FeedRefresh getInstance() {
        // The lookup key is the class name, which must stay equal to getIdentifier(). Returns null
        // if there is no map view, no overlay manager, or the registered overlay is of another
        // type.
        MapView mapView = MapView.getMapView();
        if (mapView == null) {
            return null;
        }

        ao aoMgr = mapView.getMapOverlayManager();
        if (aoMgr == null) {
            return null;
        }

        com.galdetix.android.overlay.c child = aoMgr
                .a(FeedRefresh.class.getName());
        return child instanceof FeedRefresh ? (FeedRefresh) child : null;
    }

    /**
     * Update the feed views
     *
     * @param feeds List of data feeds
     */
    private void refreshFeeds(final List<Feed> feeds) {
        List<FeedListItem> items = getOrCreateItems(feeds);
        for (FeedListItem item : items) {
            // Called for every item in the list, reused ones as well as new ones.
            item.registerListeners();
        }
    }

    /**
     * Check if mission timeline mode is enabled
     * When disabled, the hierarchy overlay is used for server/feed listing
     *
     * @return True if mission timeline mode is enabled
     */
    public static boolean isMissionTimelineEnabled() {
        // The mission timeline is off unless the preference is set.
        return DataSyncPreferences.getBoolean2("datasyncDisplayMissionTimeline",
                false);
    }

    @Override
    public void onFeedsUpdated(List<Feed> feeds) {
        // Only relevant while the hierarchy overlay is displayed
        if (hierarchyList == null || !hierarchyList.c()) {
            // When this returns early, items are not rebound to new Feed objects either; that
            // waits for the next add or change while the list is shown.
            return;
        }
        refreshFeeds(feeds);

        // Refresh the list based on the most recent view
        com.galdetix.android.hierarchy.d item = hierarchyList.c(true);
        // Inside a mission view only that feed's children are refreshed. Every other view gets a
        // full list refresh.
        if (item instanceof MissionGroupListItem) {
            Feed feed = ((MissionGroupListItem) item).getFeed();

            // Make sure we're not looking at a feed that no longer exists
            if (feeds.contains(feed)) {

                // Only refresh if this specific view model is showing
                FeedListItem li = getFeedItem(feed.getUid());
                if (li != null) {
                    li.refreshChildrenAsync();
                }
            }
        } else {
            // Root level refresh
            scheduleRefresh();
        }
    }

    @Override
    public void onFeedsRemoved(List<Feed> feeds) {
        String currentUID = null;

        if (hierarchyList != null && hierarchyList.c()) {
            // The entry two places after the app name is taken as the open feed's UID. It stays
            // null when the app name is absent or the list is too short.
            List<String> uids = hierarchyList.j(null);
            int selectedPos = uids.indexOf(
                    DataSyncUtils.getLocalizedString(R.string.app_name));
            if (selectedPos != -1 && (selectedPos + 2) < uids.size()) {
                currentUID = uids.get(selectedPos + 2); // Should be the feed UID
            }
        }

        // Remove feed view models
        List<FeedListItem> removed = new ArrayList<>(feeds.size());
        boolean refreshCurrent = false;
        // Items leave the map under the lock, but disposeItem runs after the lock is released.
        synchronized (feedItems) {
            for (Feed feed : feeds) {
                FeedListItem li = feedItems.remove(feed.getUid());
                if (li != null) {
                    removed.add(li);

                    // True only if a removed feed had a list item and was the one open.
                    if (currentUID != null && currentUID.equals(feed.getUid())) {
                        refreshCurrent = true;
                    }
                }
            }
        }

        // Dispose list items
        for (FeedListItem li : removed) {
            li.disposeItem();
        }

        // If the open feed was removed, the hierarchy intent with no feed UID takes the user out
        // of that view. Otherwise the list is refreshed in place.
        if (refreshCurrent) {
            // Return from the mission view after it's been deleted
            AtakBroadcast.getInstance().a(
                    DataSyncUtils.createManageHierarchyIntent());
        } else {
            // Refresh the hierarchy list
            scheduleRefresh();
        }
    }

    @Override
    public void dispose() {
        // Remove global listeners
        FeedRepository2.getInstance().removeListener(this);
        // Also unregisters from the ticker here, in case the hierarchy callback never ran with
        // listen set to false.
        DataSyncUtils.getTicker().b(this);

        // Make sure we're not currently viewing this overlay in the hierarchy list
        if (hierarchyList != null && hierarchyList.c()) {
            AtakBroadcast.getInstance().a(
                    new Intent("com.galdetix.android.maps.CLOSE_HIERARCHY"));
        }
    }

    @Override
    public String getIdentifier() {
        return FeedRefresh.class.getName();
    }

    @Override
    public ak getRootGroup() {
        return null;
    }

    @Override
    public com.galdetix.android.maps.p getQueryFunction() {
        return null;
    }

    @Override
    public String getName() {
        return appContext.getString(R.string.app_name);
    }

    @Override
    public com.galdetix.android.hierarchy.d getListModel(BaseAdapter adapter,
            long capabilities, com.galdetix.android.hierarchy.c filter) {
        // Track the hierarchy list adapter that owns this overlay
        if (adapter instanceof com.galdetix.android.hierarchy.b) {
            // Only an adapter of this type is kept. Any other adapter leaves the earlier reference
            // in place.
            hierarchyList = (com.galdetix.android.hierarchy.b) adapter;
        }
        return new FeedOverlayListModel(this, adapter, filter);
    }

    @Override
    public void onFeedsAdded(List<Feed> feeds) {
        // Add new feed views
        refreshFeeds(feeds);

        // Refresh the hierarchy list
        scheduleRefresh();
    }

    public FeedDashboard getFeedMapController() {
        return this.feedMapController;
    }

    View getMissionHeaderView() {
        // Inflated on first use and reused on later calls.
        if (missionHeaderView == null) {
            missionHeaderView = DataSyncUtils
                    .inflateView(R.layout.datasync_mission_header);
        }
        return missionHeaderView;
    }

    /**
     * Refresh the list item of a feed, if it is listed
     *
     * @param feed Feed
     */
    public static void refresh(Feed feed) {
        FeedRefresh overlay = getInstance();
        FeedListItem item = overlay != null && feed != null
                ? overlay.getFeedItem(feed.getUid())
                : null;
        if (item != null)
            item.refreshFeedView();
    }

    public FeedListItem getFeedItem(String feedUid) {
        synchronized (feedItems) {
            return feedItems.get(feedUid);
        }
    }

    public List<FeedListItem> listFeedItems() {
        synchronized (feedItems) {
            // Returns a copy made under the lock; later map changes do not show up in it.
            return new ArrayList<>(feedItems.values());
        }
    }

    View updateFooter(Feed feed) {
        // The view and its click listener are created only once. Later calls only update the
        // checkbox state and visibility.
        if (footerView == null) {
            footerView = DataSyncUtils
                    .inflateView(R.layout.datasync_mission_footer);
            nonFeedCheckBox = footerView
                    .findViewById(R.id.showNonFeedContent);
            nonFeedCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Save the new value
                    DataSyncPreferences.set2("datasyncShowNonFeedContent",
                            nonFeedCheckBox.isChecked());

                    // Update map object visibility
                    com.galdetix.android.maps.visibility.d.a()
                            .c();
                }
            });
            serverStatusView = footerView
                    .findViewById(R.id.server_status_layout);
        }

        // This preference defaults to true, unlike the timeline preference.
        boolean showNonFeed = DataSyncPreferences.getBoolean2("datasyncShowNonFeedContent",
                true);

        // Show the non-feed + server check (either current feed or all feeds)
        nonFeedCheckBox.setChecked(showNonFeed);
        // Visibility is reset on every call so a status shown earlier does not stay after servers
        // reconnect.
        serverStatusView.setVisibility(View.GONE);
        nonFeedCheckBox.setVisibility(View.VISIBLE);
        // Servers are checked only when a connection is required and non-feed content is shown. A
        // null feed means all feeds in the repository.
        if (DataSyncPreferences.isServerConnRequired() && showNonFeed) {
            List<Feed> feeds = feed != null ? Collections.singletonList(feed)
                    : FeedRepository2.getInstance().getFeeds();

            Set<String> connUrls = new HashSet<>();
            for (Feed f : feeds) {
                String connURL = f.getServerUrl();
                // Feeds with no connect URL are skipped. The set collapses feeds that share a
                // server.
                if (FileSystemUtils.isEmpty(connURL)) {
                    continue; // No server for this feed
                }
                connUrls.add(connURL);
            }

            // Collect the servers that are not connected
            Set<String> disconnServers = new HashSet<>();
            for (String connURL : connUrls) {
                com.galdetix.comms.p server = DataSyncUtils.getPeerForServer(connURL);
                // A server with no matching peer is listed by its URL; a peer that fails the o()
                // check is listed by its k() value.
                if (server == null) {
                    disconnServers.add(connURL);
                } else if (!server.o()) {
                    disconnServers.add(server.k());
                }
            }

            // Show server status and hide the non-feed checkbox
            if (!disconnServers.isEmpty()) {
                nonFeedCheckBox.setVisibility(View.GONE);
                serverStatusView.setVisibility(View.VISIBLE);
                serverStatusView.findViewById(R.id.server_status_icon)
                        .setVisibility(View.VISIBLE);
                serverStatusView.findViewById(R.id.server_status_load)
                        .setVisibility(View.GONE);
                TextView status = serverStatusView
                        .findViewById(R.id.server_status);

                // Display variation of the disconnected string based on how many connections failed
                if (disconnServers.size() == 1) {
                    status.setText(disconnServers.iterator().next());
                } else {
                    status.setText(
                            DataSyncUtils.getLocalizedString(R.string.disconnected_from_servers,
                                    disconnServers.size()));
                }
            }
        }

        return footerView;
    }

    View getOverlayHeaderView() {
        if (overlayHeaderView == null) {
            overlayHeaderView = DataSyncUtils
                    .inflateView(R.layout.datasync_overlay_header);
        }
        return overlayHeaderView;
    }

    public TimelineReceiver getTimelineReceiver() {
        return timelineReceiver;
    }

    /* Hierarchy Listener */

    @Override
    public void b(com.galdetix.android.hierarchy.b hierarchyList) {
    }

    @Override
    public void a(
            com.galdetix.android.hierarchy.b hierarchyList) {
    }

    @Override
    public void a(
            com.galdetix.android.hierarchy.b hierarchyList,
            com.galdetix.android.hierarchy.d oldItem,
            com.galdetix.android.hierarchy.d newItem) {
    }

    @Override
    public void a(
            com.galdetix.android.hierarchy.b hierarchyList, boolean listen) {
        if (listen) {
            // Ticker callbacks are received only while the hierarchy listener is active.
            DataSyncUtils.getTicker().a(this);
        } else {
            DataSyncUtils.getTicker().b(this);
        }
    }

    public static boolean isMissionItem(com.galdetix.android.hierarchy.c item) {
        // False for null. Otherwise true for an ft, or for an fv whose a(ft.class) returns
        // non-null.
        return item != null && (item instanceof ft
                || (item instanceof fv
                        && ((fv) item).a(ft.class) != null));
    }

    /* Scheduled Ticker */

    @Override
    public void a(CoordinatedTime min,
            CoordinatedTime max) {
        if (hierarchyList == null || !hierarchyList.c()) {
            return;
        }

        // Refresh the list when the preference view is showing
        com.galdetix.android.hierarchy.d currentVM = hierarchyList.c(true);
        // Redraws on each tick only while the "datasyncPreference" view is showing; every other
        // view is left alone.
        if (currentVM instanceof com.galdetix.android.hierarchy.e && "datasyncPreference"
                .equals(((com.galdetix.android.hierarchy.e) currentVM)
                        .getAssociationKey())) {
            hierarchyList.notifyDataSetChanged();
        }
    }
}
