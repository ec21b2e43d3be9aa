/*
 * Runs the mission timeline drop-down. It builds, on first use, one view holding a list or grid of
 * timeline entries, a horizontal strip of missions, and a toolbar with search, mission sorting,
 * chat and an overflow menu. Broadcasts, feed repository callbacks, swipe-to-refresh, back presses
 * and clicks all end in queueRefresh, which adds a RefreshRequest to a queue guarded by its own
 * lock. The runnable given to refreshThread takes one request per pass, reloads both adapters,
 * then hands refreshToolbar to the main thread to update titles, selection and the refresh
 * spinner. init must supply the repository and register listeners, disposeImpl undoes those
 * registrations, and ScrollListener links scrolling to the scroll-to-top button, the grid header
 * and footer, read marking and reloading.
 */
package com.galdetix.android.datasync.timeline;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import atak.core.anw;
import atak.core.ta;

import talvator.datasync.AddContentDialog;
import talvator.datasync.BadgeDrawable;
import talvator.datasync.ContentAdapter;
import talvator.datasync.DataSyncPreferences;
import talvator.datasync.DropDownStateListener;
import talvator.datasync.FeedDetailsDialog;
import talvator.datasync.EntryBase;
import talvator.datasync.FeedIcons;
import talvator.datasync.FeedListItem;
import talvator.datasync.MissionFeedSource;
import talvator.datasync.FeedRefresh;
import talvator.datasync.FeedRepository2;
import talvator.datasync.FeedStatusSorter;
import talvator.datasync.FileStore;
import talvator.datasync.DataSyncUtils;
import talvator.datasync.SyncRegistry;
import talvator.datasync.CachePaths;
import talvator.datasync.DialogBuilder;
import talvator.datasync.DeleteMissionDialog;
import talvator.datasync.MissionListDialog;
import talvator.datasync.SortedHierarchyList;
import talvator.datasync.TilesetCaptureTool;
import talvator.datasync.TimelineEntry;
import talvator.datasync.TimelineImporter;
import talvator.datasync.ThemedPopupMenu;
import talvator.datasync.AlphabeticalSort;
import talvator.datasync.TimelineWidget;
import talvator.datasync.UpdatedSort;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.view.HorizontalListView;
import com.galdetix.android.dropdown.DropDownManager;
import com.galdetix.android.dropdown.DropDownReceiver;
import com.galdetix.android.hierarchy.SortSpinner;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.navigation.views.NavView;
import com.galdetix.android.preference.AtakPreferenceFragment;
import com.galdetix.android.toolbar.ToolManagerBroadcastReceiver;
import com.galdetix.android.toolbar.c;
import com.galdetix.android.toolbar.d;
import com.galdetix.android.util.ap;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.util.ArrayList;
import java.util.List;

public class TimelineReceiver extends DropDownReceiver implements
        AdapterView.OnItemClickListener,
        DropDownStateListener, View.OnClickListener,
        PopupMenu.OnMenuItemClickListener, ta,
        FeedRepository2.FeedChangeListener,
        SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshLayout.OnChildScrollUpCallback,
        d,
        com.galdetix.android.dropdown.a.b {

    private static final String TAG = "TimelineDropdownReceiver";
    public static final String ACTION_SHOW_TIMELINE = "com.galdetix.android.datasync.timeline.SHOW_TIMELINE";
    public static final String ACTION_REFRESH_TIMELINE = "com.galdetix.android.datasync.timeline.REFRESH_TIMELINE";

    /**
     * Plugin context, used for plugin strings, resources, adapters and the chat badge.
     * viewContext, taken from the map view, is used for system services, toasts, popups and the
     * sort spinner.
     */
    private final Context pluginContext;

    private final TimelineWidget toolbarHelper;
    private final ScrollListener scrollListener;
    private final CachePaths menuController;
    private final FileStore syncController;
    private final Context viewContext;
    private final BadgeDrawable chatIcon;
    private final TilesetCaptureTool hierarchyController;
    private final MapView mapView;

    /**
     * Stays null until ensureRootView runs. Every view field below is null until then, which is
     * why public methods check buttonBar, entryAdapter or missionAdapter before using them.
     */
    private View rootView;
    /**
     * Set by switchOrientation and read once by onConfigurationChanged, which reopens the timeline
     * after the orientation toggle changes the configuration and then resets the flag.
     */
    private boolean orientationSwitched = false;
    private EditText searchText;
    private View overviewView;
    private View buttonBar;
    private View searchForm;
    private ListView listEntries;
    private GridView gridEntries;
    private ViewGroup gridHeader;
    private ViewGroup gridFooter;
    private ImageButton chatButton;
    private HorizontalListView missionList;
    private SwipeRefreshLayout swipeRefresh;
    private TimelineAdapter entryAdapter;
    private TimelineMissionAdapter missionAdapter;
    private FeedRefresh missionRepository;

    /**
     * Built in the constructor around the runnable that drains refreshQueue. queueRefresh calls
     * a() on it after each request is added.
     */
    private final anw refreshThread;
    /**
     * Shared between queueRefresh and the refresh runnable. All access is synchronized on the list
     * itself, and each pass of the runnable empties it.
     */
    private final List<RefreshRequest> refreshQueue = new ArrayList<>();
    private SortSpinner missionSpinner;
    private SortSpinner.a missionSortAdapter;
    private View toolbarView;
    private ImageButton scrollTopButton;
    private View refreshView;
    /**
     * Time in milliseconds of the last onScroll, or -1 before any scroll. onTimerTick checks for a
     * value above zero, so the scroll-to-top button is never faded before the user has scrolled.
     */
    private long lastScrollTime;
    /**
     * Holds a refresh built by onReceive while the drop-down is not yet visible.
     * onDropDownVisible(true) runs it once and clears it.
     */
    private Runnable pendingRefresh;
    /**
     * True only while this receiver has asked for the action bar to be hidden. toggleActionBar
     * uses it so the bar is shown again only if this class hid it.
     */
    private boolean actionBarHidden;
    /**
     * Tool reported through a(c, Bundle) while the timeline is visible. It is cleared by a(c) when
     * the same tool ends, and by onDropDownClose.
     */
    private c toolItem;

    public TimelineReceiver(MapView view, Context context,
            com.galdetix.android.widgets.p ui) {
        super(view);
        mapView = view;
        viewContext = view.getContext();
        pluginContext = context;

        syncController = new FileStore(view, this);
        hierarchyController = new TilesetCaptureTool(view, this);
        menuController = new CachePaths(view);
        // The request is taken under the lock, but it runs and the pause follows outside the lock,
        // so queueRefresh can keep adding requests while a refresh is in progress.
        refreshThread = new anw(TAG + "-Refresh", new Runnable() {
            @Override
            public void run() {
                RefreshRequest request = null;
                // When no queued request names a uid, the loop pops every entry and ends holding
                // the oldest. Example: queue [A uid "x", B uid null] pops B, then A, and runs A.
                // With [A null, B null] it runs A.
                synchronized (refreshQueue) {
                    // take the newest request that names a uid
                    while (!refreshQueue.isEmpty()
                            && (request == null
                                    || FileSystemUtils.isEmpty(request.uid))) {
                        request = refreshQueue.remove(refreshQueue.size() - 1);
                    }
                    // Anything left in the queue is dropped, so a burst of requests collapses into
                    // a single refresh per pass.
                    refreshQueue.clear();
                }

                if (request != null)
                    request.run();

                // Pauses the running thread 500 ms after each request. An interrupt only cuts the
                // pause short.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignore) {

                }
            }
        });

        lastScrollTime = -1;
        scrollListener = new ScrollListener();
        chatIcon = new BadgeDrawable(pluginContext, R.drawable.ic_menu_chat);
        toolbarHelper = new TimelineWidget(view, context, ui);

        // Four actions are registered. onReceive handles REFRESH_HIERARCHY only while the timeline
        // is visible, and SHOW_MENU only hides the toolbar helper's menu.
        AtakBroadcast.DocumentedIntentFilter filter = new AtakBroadcast.DocumentedIntentFilter();
        filter.a(ACTION_SHOW_TIMELINE,
                "Display the timeline for a mission or missions");
        filter.a(ACTION_REFRESH_TIMELINE, "Refresh the timeline view");
        filter.a("com.galdetix.android.maps.REFRESH_HIERARCHY",
                "Refresh the timeline view when Overlay Mgr refreshes");
        filter.a(
                "com.galdetix.android.maps.SHOW_MENU",
                "Hook to hide the widget overflow when radial is open");
        AtakBroadcast.a().a(this, filter);
    }

    private void createMission() {
        TimelineImporter.newInstance().showAddMenu();
    }

    /**
     * Returns null whenever the search form is hidden, even if the adapter still holds an earlier
     * query.
     */
    private String getSearchText() {
        return isSearchVisible() && entryAdapter != null
                ? entryAdapter.getSearchText()
                : null;
    }

    /**
     * Synchronized and idempotent. The first call inflates the layout and wires every listener,
     * and later calls return the same view. All other code reaches the views through this method
     * or after it has run.
     */
    private synchronized View ensureRootView() {
        if (rootView != null)
            return rootView;

        rootView = DataSyncUtils.inflateView(R.layout.datasync_timeline);
        gridHeader = rootView.findViewById(R.id.timeline_grid_header);
        gridFooter = rootView.findViewById(R.id.timeline_grid_footer);
        // The adapter receives the grid header and footer views so that grid mode can fill the
        // first and last rows. ScrollListener.updateFooter toggles their visibility.
        entryAdapter = new TimelineAdapter(mapView, pluginContext, this,
                gridHeader, gridFooter);
        listEntries = rootView.findViewById(R.id.timeline_list_entries);
        gridEntries = rootView.findViewById(R.id.timeline_grid_entries);
        // The list and the grid share one adapter and the same item and scroll listeners.
        // Switching between list and gallery mode keeps the loaded entries and only changes
        // setViewMode and visibility.
        listEntries.setAdapter(entryAdapter);
        listEntries.setOnItemClickListener(this);
        listEntries.setOnScrollListener(scrollListener);
        gridEntries.setAdapter(entryAdapter);
        gridEntries.setOnItemClickListener(this);
        gridEntries.setOnScrollListener(scrollListener);

        missionList = rootView.findViewById(R.id.timeline_list_missions);
        missionAdapter = new TimelineMissionAdapter(mapView, pluginContext,
                this);
        // Mission strip clicks also go to onItemClick, which tells them apart from entry clicks
        // because the parent is neither listEntries nor gridEntries.
        missionAdapter.setOnItemClickListener(this);
        missionList.setAdapter(missionAdapter);

        toolbarView = rootView.findViewById(R.id.timeline_toolbar);
        overviewView = rootView.findViewById(R.id.timeline_overview);
        buttonBar = rootView.findViewById(R.id.timeline_button_bar);
        searchForm = rootView.findViewById(R.id.timeline_search_form);
        refreshView = rootView.findViewById(R.id.datasync_timeline_refresh_view);

        refreshView.findViewById(R.id.datasync_timeline_refreshBtn)
                .setOnClickListener(this);

        swipeRefresh = rootView.findViewById(R.id.timeline_swipe_refresh);
        swipeRefresh.setOnChildScrollUpCallback(this);
        swipeRefresh.setOnRefreshListener(this);

        scrollTopButton = rootView.findViewById(R.id.floating_scroll_top);
        scrollTopButton.setOnClickListener(this);
        // The scroll-to-top button starts hidden and the mission strip starts shown.
        // updateScrollButtons swaps the two as the entry list scrolls.
        scrollTopButton.setVisibility(View.GONE);
        missionList.setVisibility(View.VISIBLE);

        toolbarView.findViewById(R.id.timeline_back)
                .setOnClickListener(this);
        toolbarView.findViewById(R.id.timeline_search)
                .setOnClickListener(this);
        // Four sorters fill the spinner in a fixed order. Each selection passes the chosen sorter
        // straight to the mission adapter.
        missionSpinner = toolbarView.findViewById(R.id.timeline_mission_sort);
        missionSortAdapter = new SortSpinner.a(viewContext);
        List<com.galdetix.android.hierarchy.d.a> sorters = new ArrayList<>();
        sorters.add(new FeedStatusSorter());
        sorters.add(new SortedHierarchyList());
        sorters.add(new AlphabeticalSort());
        sorters.add(new UpdatedSort());
        missionSortAdapter.a(sorters);
        missionSpinner.setAdapter(missionSortAdapter);
        missionSpinner.setOnItemSelectedListener(new ap() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                    int index, long id) {
                com.galdetix.android.hierarchy.d.a sorter = (com.galdetix.android.hierarchy.d.a) missionSpinner
                        .getSelectedItem();
                missionAdapter.setSorter(sorter);
            }
        });
        toolbarView.findViewById(R.id.mission_dashboard)
                .setOnClickListener(this);
        chatButton = toolbarView.findViewById(R.id.timeline_chat);
        chatButton.setOnClickListener(this);
        toolbarView.findViewById(R.id.timeline_more)
                .setOnClickListener(this);
        toolbarView.findViewById(R.id.timeline_search_exit)
                .setOnClickListener(this);

        searchText = toolbarView.findViewById(R.id.timeline_search_text);
        searchText.setFocusable(true);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searching runs only while the search form is visible. clearSearch hides the form
                // before emptying the text, so emptying it does not start a search here.
                if (isSearchVisible()) {
                    searchWith(s.toString());
                }
            }
        });
        // The soft keyboard follows focus. Losing focus hides it and runs the current text once
        // more, so a search still applies after the keyboard is dismissed.
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                InputMethodManager imm = (InputMethodManager) viewContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    if (hasFocus) {
                        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                    } else {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        if (isSearchVisible())
                            searchWith(searchText.getText().toString());
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * The positive button only broadcasts the orientation toggle through switchOrientation.
     * Reopening afterwards is left to onConfigurationChanged.
     */
    private void showOrientationDialog() {
        DialogBuilder b = new DialogBuilder();
        b.setTitle(R.string.timeline_switch_title);
        b.setMessage(R.string.timeline_switch_portrait);
        b.setPositiveButton(R.string.timeline_switch,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switchOrientation();
                    }
                });
        b.setNegativeButtonRes(R.string.cancel);
        b.show();
    }

    /**
     * When neither a provider nor a uid is given, the current feed's uid is filled in, so a bare
     * request refreshes the mission on screen. With no current feed, the request carries neither
     * and the runnable may pass over it for a newer request that has a uid.
     */
    private void queueRefresh(MissionFeedSource provider, String uid, String itemUid,
            boolean scrollTop) {
        if (provider == null && uid == null) {
            Feed f = getCurrentFeed();
            if (f != null)
                uid = f.getUid();
        }
        final String u = uid;
        synchronized (refreshQueue) {
            refreshQueue
                    .add(new RefreshRequest(provider, u, itemUid, scrollTop));
        }
        // The spinner is started on the UI thread through a post, because queueRefresh may be
        // called off it. refreshToolbar stops it when the request finishes.
        if (scrollTop) {
            ((View) mapView).post(new Runnable() {
                @Override
                public void run() {
                    if (swipeRefresh != null)
                        swipeRefresh.setRefreshing(true);
                }
            });
        }
        refreshThread.a();
    }

    private void refreshItemUid(String uid) {
        queueItemRefresh(uid, true);
    }

    private void queueItemRefresh(String uid, boolean scrollTop) {
        queueRefresh(null, uid, null, scrollTop);
    }

    /**
     * Only views that have children are scrolled. The mission strip is shown and the scroll button
     * hidden directly, without waiting for a scroll event.
     */
    private void scrollToTop() {
        if (listEntries.getChildCount() > 0)
            listEntries.smoothScrollToPosition(0);
        if (gridEntries.getChildCount() > 0)
            gridEntries.smoothScrollToPosition(0);

        setViewVisible(missionList, true);
        setViewVisible(scrollTopButton, false);
    }

    private void searchWith(String query) {
        applySearch(query, false);
    }

    /**
     * Entries are filtered first, and the matching entries are passed to the mission adapter along
     * with the query, so both lists reflect one search. updateText is true only when
     * refreshToolbar reapplies a query after a reload.
     */
    private void applySearch(String query, boolean updateText) {

        List<TimelineEntry> filtered = null;
        if (entryAdapter != null) {
            filtered = entryAdapter.search(query, updateText);
        }
        if (missionAdapter != null) {
            missionAdapter.applyFilter(query, filtered);
        }
    }

    /**
     * Uses only VISIBLE or GONE, never INVISIBLE, and skips the call when the state is already
     * right.
     */
    private void setViewVisible(View v, boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        if (v.getVisibility() != vis) {
            v.setVisibility(vis);
        }
    }

    /**
     * Returns at once if already visible. Otherwise it shows the hint, records the display
     * preference, closes any current drop-down and posts the actual showDropDown, so the timeline
     * opens after the close has been handled.
     */
    private void showDropDown2() {

        if (isVisible())
            return;

        final View view = ensureRootView();

        String bodyText = DataSyncUtils
                .getLocalizedString(R.string.timeline_new_feature_hint);

        com.galdetix.android.gui.d.a callback = null;
        // Outside portrait the hint gains an orientation line and a callback whose a() opens the
        // switch dialog. In portrait the callback stays null.
        int orientation = AtakPreferenceFragment.c(viewContext);
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            bodyText += pluginContext
                    .getString(R.string.timeline_switch_hint);
            callback = new com.galdetix.android.gui.d.a() {
                @Override
                public void a() {
                    showOrientationDialog();
                }

                @Override
                public void b() {
                }
            };
        }
        com.galdetix.android.gui.d.a(viewContext,
                pluginContext.getString(R.string.app_name), bodyText,
                "datasync.timelineView2", callback);

        // Records that the timeline, rather than the mission dashboard, was the last view shown.
        // The dashboard click in onClick sets it back to false.
        DataSyncPreferences.set2(
                "datasyncDisplayMissionTimeline", Boolean.TRUE);
        closeDropDown();

        ((View) mapView).post(new Runnable() {
            @Override
            public void run() {
                showDropDown(view, 1, 1, 1, 1, false, TimelineReceiver.this);
                setRetain(true);
            }
        });
    }

    /**
     * Returns silently when the feed uid is unknown to the repository, and shows a toast when none
     * of the given uids match content. Only the items left selected in the adapter are downloaded.
     */
    private void showContentDialog(String feedUid, final String[] uids) {
        final FeedListItem item = missionRepository.getFeedItem(feedUid);
        if (item == null)
            return;
        final ContentAdapter adapter = new ContentAdapter(item, uids);
        if (adapter.getCount() < 1) {
            DataSyncUtils.showToastResource(R.string.no_available_content);
            return;
        }

        DialogBuilder b = new DialogBuilder();
        b.setTitle(R.string.review_content);
        b.setAdapter(adapter, null);
        b.setPositiveButton(R.string.download,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DataSyncUtils.getSyncManager().downloadItems(
                                item.getFeed(),
                                adapter.getSelectedItems(), false, true);
                    }
                });
        b.setNegativeButtonRes(R.string.cancel);
        b.show();
    }

    /**
     * Sets the flag after broadcasting, so the next onConfigurationChanged re-sends
     * ACTION_SHOW_TIMELINE.
     */
    private void switchOrientation() {
        Log.d(TAG, "switchOrientation");
        AtakBroadcast.a().a(new Intent("com.galdetix.android.maps.ORIENTATION_TOGGLE"));
        orientationSwitched = true;
    }

    /**
     * Hiding is sent only when nav.c() is true. Showing is sent only when this receiver hid the
     * bar earlier and nav.c() is false, so a bar hidden by someone else is left alone.
     */
    private void toggleActionBar(final boolean show) {
        NavView nav = NavView.getInstance();
        if (nav != null) {
            if (actionBarHidden && show && !nav.c()) {
                AtakBroadcast.a().a(new Intent(
                        "com.galdetix.android.tools.TOGGLE_ACTIONBAR")
                                .putExtra("show", true));
                actionBarHidden = false;
            } else if (!show && nav.c()) {
                AtakBroadcast.a().a(new Intent(
                        "com.galdetix.android.tools.TOGGLE_ACTIONBAR")
                                .putExtra("show", false));
                actionBarHidden = true;
            }
        }
    }

    /**
     * Feed additions and updates refresh the current view only while it is visible. Hidden views
     * pick up the changes the next time they are shown.
     */
    @Override
    public void onFeedsAdded(List<Feed> feeds) {
        if (isVisible()) {
            refreshCurrent();
        }
    }

    @Override
    public void onFeedsUpdated(List<Feed> feeds) {
        if (isVisible()) {
            refreshCurrent();
        }
    }

    /**
     * Does nothing before the root view exists. It restores the overview and button bar, then
     * clears the text, then resets both adapters with a null query.
     */
    public void clearSearch() {
        if (buttonBar == null)
            return;

        Log.d(TAG, "clearSearch");
        overviewView.setVisibility(View.VISIBLE);
        buttonBar.setVisibility(View.VISIBLE);
        // Hiding the form comes before setText(""), so the text watcher sees a hidden form and
        // skips the search. The explicit searchWith(null) below does the reset once.
        searchForm.setVisibility(View.GONE);
        searchText.setText("");
        searchWith(null);
    }

    public void close(boolean clearState) {
        closeWithState(clearState, null);
    }

    /**
     * With clearState true, the current feed and the last notification are handed to
     * toolbarHelper, and the camera is unlocked without recentring before the drop-down closes.
     */
    public void closeWithState(boolean clearState,
            EntryBase lastNotification) {

        Log.d(TAG, "close: " + clearState);
        if (clearState) {
            toolbarHelper.setFeed(getCurrentFeed(), lastNotification);
            toolbarHelper.a_(true);

            AtakBroadcast.a().a(new Intent("com.galdetix.android.map.action.UNLOCK_CAM")
                            .putExtra("center", false));
        }

        super.closeDropDown();
    }

    public FileStore getSyncController() {
        return syncController;
    }

    /**
     * Null before the root view exists, when no provider is set, or when the provider has no feed.
     * The current mission is always read through the entry adapter's provider.
     */
    public Feed getCurrentFeed() {
        MissionFeedSource provider = entryAdapter == null ? null
                : entryAdapter.getProvider();
        return provider == null ? null : provider.getFeed();
    }

    public CachePaths getMenuController() {
        return menuController;
    }

    public TimelineMissionAdapter getMissionAdapter() {
        return missionAdapter;
    }

    public FeedRefresh getMissionRepository() {
        return missionRepository;
    }

    public TilesetCaptureTool getHierarchyController() {
        return hierarchyController;
    }

    public TimelineAdapter getEntryAdapter() {
        return entryAdapter;
    }

    /**
     * Must run before any refresh: RefreshRequest.run reads missionRepository, and a null
     * repository ends in the logged exception path. The three registrations are undone in
     * disposeImpl.
     */
    public void init(FeedRefresh repo) {
        missionRepository = repo;

        SyncRegistry.getInstance().register(this);
        FeedRepository2.getInstance().addListener(this);
        ToolManagerBroadcastReceiver.a().a((d) this);
    }

    public boolean isSearchVisible() {
        return searchForm != null && searchForm.getVisibility() == View.VISIBLE;
    }

    /**
     * Lists only missions the user can join. The first selected feed opens a details dialog, and
     * the list dialog is dismissed through that dialog's callback.
     */
    public void joinMission() {
        MissionListDialog missionsDialog = new MissionListDialog(mapView,
                pluginContext);
        missionsDialog.showMissionList(new MissionListDialog.MissionListCallback() {

            @Override
            public boolean accepts(MissionListDialog dialog, Feed feed) {
                // A feed is offered only when it is neither subscribed locally nor on the server
                // and its server is connected.
                if (feed.isSubscribedOnServer()
                        || feed.isSubscribed()) {
                    return false;
                } else if (!feed.isServerConnected()) {
                    return false;
                }

                return true;
            }

            @Override
            public void onSelected(final MissionListDialog dialog,
                    List<Feed> selected) {

                // An empty or null selection does nothing. Only the first selected feed is used.
                if (FileSystemUtils.isEmpty(selected)) {
                    return;
                }
                FeedDetailsDialog actions = new FeedDetailsDialog(mapView, pluginContext,
                        selected.get(0));
                actions.showWithCallback(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * On this callback the visible entries are redrawn, with no reload and no refresh request.
     * While hidden, nothing happens.
     */
    @Override
    public void a(CoordinatedTime oldTime, CoordinatedTime newTime) {
        if (entryAdapter != null && isVisible()) {
            entryAdapter.notifyDataSetChanged();
        }
    }

    public void refreshAdapters() {
        if (entryAdapter != null) {
            entryAdapter.notifyDataSetChanged();
        }
        if (missionAdapter != null) {
            missionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reopening is posted so the broadcast goes out after the configuration change has been
     * handled. The flag is reset in every case, so only the first change after switchOrientation
     * reopens the timeline.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (orientationSwitched) {
            ((View) mapView).post(new Runnable() {
                @Override
                public void run() {
                    AtakBroadcast.a().a(
                            new Intent(ACTION_SHOW_TIMELINE));
                }
            });
        }
        orientationSwitched = false;
    }

    /**
     * Fades out the scroll-to-top button after more than 4000 ms without scrolling. Example: last
     * scroll at t, and a tick at t+4001 starts a 1000 ms fade, after which the button is GONE.
     */
    @Override
    public void onTimerTick() {
        if (isVisible() && lastScrollTime > 0
                && scrollTopButton != null
                && scrollTopButton.getVisibility() == View.VISIBLE) {

            long now = System.currentTimeMillis();
            if (now - lastScrollTime > 4000) {
                Log.d(TAG, "onTimer hiding top scroll button");
                // The animation is built and started on the main thread because onTimerTick may
                // not run there.
                DataSyncUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                        anim.setDuration(1000);
                        anim.setAnimationListener(
                                new Animation.AnimationListener() {
                                    public void onAnimationEnd(
                                            Animation animation) {
                                        scrollTopButton
                                                .setVisibility(View.GONE);
                                    }

                                    public void onAnimationRepeat(
                                            Animation animation) {
                                    }

                                    public void onAnimationStart(
                                            Animation animation) {
                                    }
                                });
                        scrollTopButton.startAnimation(anim);
                    }
                });

            }
        }

        // Runs on every tick, whether or not the timeline is visible.
        if (toolbarHelper != null) {
            toolbarHelper.checkTimeout();
        }
    }

    /**
     * Tells the swipe layout whether whichever entry view is showing can still scroll up.
     * Pull-to-refresh therefore starts only when that view is at its top.
     */
    @Override
    public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent,
            View child) {
        return listEntries.getVisibility() == View.VISIBLE
                ? listEntries.canScrollVertically(-1)
                : gridEntries.canScrollVertically(-1);
    }

    /**
     * Refreshes by the current feed's uid when there is one, and otherwise by the adapter's
     * provider. Neither path scrolls to the top.
     */
    public void refreshCurrent() {
        Feed feed = getCurrentFeed();
        if (feed != null)
            queueItemRefresh(feed.getUid(), false);
        else {
            MissionFeedSource provider = entryAdapter == null ? null
                    : entryAdapter.getProvider();
            queueProviderRefresh(provider, false);
        }
    }

    /**
     * Closes the drop-down if still open, then removes the registrations made in init and the
     * constructor before disposing the adapters and the menu controller.
     */
    @Override
    protected void disposeImpl() {
        if (!isClosed())
            closeDropDown();

        FeedRepository2.getInstance().removeListener(this);
        SyncRegistry.getInstance().unregister(this);
        ToolManagerBroadcastReceiver.a().b((d) this);
        AtakBroadcast.a().a(this);

        if (entryAdapter != null) {
            entryAdapter.dispose();
        }
        if (missionAdapter != null) {
            missionAdapter.dispose();
        }
        if (menuController != null) {
            menuController.dispose();
        }
    }

    /**
     * Refreshes through a provider with no uid. The runnable may choose a newer request with a uid
     * over this one.
     */
    public void queueProviderRefresh(MissionFeedSource provider,
            boolean scrollTop) {
        queueRefresh(provider, null, null, scrollTop);
    }

    /**
     * The first press leaves search, and a second press goes from a single mission back to all
     * missions through the "*" uid. Only then does it return false so the caller can close. The
     * toolbar back button uses the same chain.
     */
    @Override
    public boolean onBackButtonPressed() {
        Log.d(TAG, "back");

        if (isSearchVisible()) {
            clearSearch();
            return true;
        } else if (entryAdapter != null && !entryAdapter.isShowingAllFeeds()) {
            refreshItemUid("*");
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Leaves the timeline for the mission dashboard. The search is cleared, drop-downs are
        // closed, the preference is set to false, and the manage intent (scoped to the current
        // feed when there is one) is posted so it is sent after closing.
        if (id == R.id.mission_dashboard) {
            clearSearch();
            closeDropDown();
            DropDownManager.a().h();

            DataSyncPreferences.set2("datasyncDisplayMissionTimeline",
                    Boolean.FALSE);

            final Feed feed = getCurrentFeed();
            final Intent fillIntent = feed != null
                    ? DataSyncUtils.createManageHierarchyIntent(feed.getUid())
                    : DataSyncUtils.createManageHierarchyIntent();
            fillIntent.putExtra("isRootList", true)
                    .putExtra("refresh", true);
            ((View) mapView).post(new Runnable() {
                @Override
                public void run() {
                    AtakBroadcast.a().a(fillIntent);
                }
            });
        } else if (id == R.id.datasync_timeline_refreshBtn) {
            // Hides the refresh banner, scrolls to the top by reusing the scroll button's click
            // path, and queues a provider refresh that shows the spinner.
            Log.d(TAG, "refresh_button");
            refreshView.setVisibility(View.GONE);
            if (entryAdapter != null) {
                if (scrollTopButton != null) {
                    onClick(scrollTopButton);
                }
                queueProviderRefresh(
                        entryAdapter.getProvider(), true);
            }
        } else if (id == R.id.floating_scroll_top) {
            Log.d(TAG, "Scroll to top");
            scrollToTop();
        } else if (id == R.id.timeline_back) {
            if (!onBackButtonPressed()) {
                closeDropDown();
            }
        } else if (id == R.id.timeline_chat) {
            // Chat needs a current mission. The drop-down closes only when openChatRoom reports
            // success.
            Feed f = getCurrentFeed();
            if (f == null) {
                Log.w(TAG, "cannot view chat without mission");
            } else if (f.openChatRoom()) {
                closeDropDown();
            }
        } else if (id == R.id.timeline_search) {
            Log.d(TAG, "search");
            // Swaps the overview and button bar for the search form and focuses the text field,
            // which raises the keyboard through the focus listener.
            overviewView.setVisibility(View.GONE);
            buttonBar.setVisibility(View.GONE);

            searchForm.setVisibility(View.VISIBLE);
            searchText.requestFocus();
        } else if (id == R.id.timeline_search_exit) {
            Log.d(TAG, "exit");
            clearSearch();
        } else if (id == R.id.timeline_more) {
            Log.d(TAG, "more");

            // The "all" menu is used only while every feed is shown, and the single-mission menu
            // otherwise. The gallery entry's title names the mode to switch to, not the current
            // one.
            int menuId = R.menu.timeline_actions_all;
            if (!entryAdapter.isShowingAllFeeds()) {
                menuId = R.menu.timeline_actions;
            }
            try {
                ThemedPopupMenu popup = new ThemedPopupMenu(viewContext, pluginContext,
                        v);
                popup.getMenuInflater().inflate(menuId, popup.getMenu());

                MenuItem item = popup.getMenu()
                        .findItem(R.id.timeline_gallery);
                if (item != null) {
                    item.setTitle(listEntries.getVisibility() == View.VISIBLE
                            ? R.string.gallery_view
                            : R.string.list_view);
                }

                popup.setOnMenuItemClickListener(this);
                popup.show();
            } catch (Throwable t) {
                Log.e(TAG, "error occurred during popup with normal", t);
                Toast.makeText(viewContext,
                        "overflow menu is broken on this device",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Drops the remembered tool and cancels all work in the sync controller.
     */
    @Override
    public void onDropDownClose() {
        toolItem = null;
        syncController.cancelAll();
    }

    @Override
    public void onDropDownSelectionRemoved() {
    }

    /**
     * The sync controller is enabled only while the drop-down is visible. On show, the action bar
     * is hidden, the layout listener is added and a deferred refresh from onReceive runs once. On
     * hide, the bar is restored and the listener removed.
     */
    @Override
    public void onDropDownVisible(boolean show) {
        syncController.setEnabled(show);
        if (show) {
            toggleActionBar(false);
            DataSyncUtils.getLayoutListeners().addListener(this);
            if (pendingRefresh != null) {
                pendingRefresh.run();
                pendingRefresh = null;
            }
        } else {
            toggleActionBar(true);
            DataSyncUtils.getLayoutListeners().removeListener(this);

        }
    }

    @Override
    public void onDropDownSizeChanged(double w, double h) {
    }

    /**
     * Handles clicks from three views. Entry clicks arrive from the list or the grid, and any
     * other parent is the mission strip.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Log.d(TAG, "onItemClick: " + position);
        // A mission click clears the search and switches the timeline to that mission, or to all
        // missions ("*") when no feed is at that position. Passing the strip to updateFooter hides
        // the grid header and footer, because it is not gridEntries.
        if (parent != listEntries && parent != gridEntries) {
            clearSearch();
            FeedListItem item = missionAdapter.getFeed(position);
            refreshItemUid(item == null ? "*"
                    : item.getUID());
            scrollListener.updateFooter((AbsListView) parent);
        } else {
            // Unknown positions are logged and ignored. A known entry is refreshed, and swipeable
            // entries also notify their feed and open the hierarchy view, scoped to that feed's
            // uid or to null when the entry has none.
            TimelineEntry entry = entryAdapter.getItemAt(position);
            if (entry == null) {
                Log.w(TAG, "onItemClick entry invalid: " + position);
                return;
            }
            Log.d(TAG, "onItemClick entry: " + entry);
            entry.refresh();
            if (entry.isSwipeable()) {
                Feed feed = entry.getFeed();
                if (feed != null)
                    feed.notifyUpdate();

                AtakBroadcast.a().a(DataSyncUtils.createManageHierarchyIntent(feed != null ? feed.getUid() : null));
            }
        }
    }

    /**
     * Most actions return true. The refresh and gallery actions, and unknown ids, fall through to
     * return false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Log.d(TAG, "onMenuItemClick");
        final int id = item.getItemId();
        Feed feed = getCurrentFeed();
        if (id == R.id.timeline_add) {
            if (feed != null) {
                // Adding content needs a current mission that canEdit allows. Without a mission, a
                // toast asks the user to choose one.
                if (DataSyncUtils.canEdit(feed, true)) {
                    Log.d(TAG, "timeline_add: " + feed);
                    AddContentDialog dialog = new AddContentDialog(mapView,
                            pluginContext, feed);
                    dialog.promptAddItem();
                }
            } else {
                Log.w(TAG, "cannot add");
                DataSyncUtils.showToastResource(R.string.timeline_select_mission);
            }

            return true;
        } else if (id == R.id.timeline_join) {
            Log.d(TAG, "timeline_join");
            joinMission();
            return true;
        } else if (id == R.id.timeline_create) {
            Log.d(TAG, "timeline_create");
            createMission();
            return true;
        } else if (id == R.id.timeline_leave) {
            Log.d(TAG, "timeline_leave");
            if (feed != null) {
                DeleteMissionDialog task = new DeleteMissionDialog(feed);
                task.showDeleteDialog();
            } else {
                Log.w(TAG, "cannot leave");
                DataSyncUtils.showToastResource(R.string.timeline_select_mission);
            }
            return true;
        } else if (id == R.id.timeline_refresh) {
            Log.d(TAG, "timeline_refresh");
            // Triggers the sync controller's timeline refresh and also queues a provider refresh
            // without scrolling.
            syncController.refreshTimeline();
            queueProviderRefresh(
                    entryAdapter.getProvider(), false);
        } else if (id == R.id.timeline_switch_orientation) {
            Log.d(TAG, "timeline_switch_orientation");
            switchOrientation();
            return true;
        } else if (id == R.id.timeline_settings) {
            if (feed != null) {
                Log.d(TAG, "timeline_settings: " + feed);
                new FeedDetailsDialog(mapView, pluginContext, feed).showDefault();
            } else {
                Log.d(TAG, "timeline_settings");
                DataSyncPreferences.openSettings();
            }
            return true;
        } else if (id == R.id.timeline_close) {
            Log.d(TAG, "timeline_close");
            closeDropDown();
            return true;
        } else if (id == R.id.timeline_gallery) {
            if (listEntries.getVisibility() == View.VISIBLE) {
                listEntries.setVisibility(View.GONE);
                gridEntries.setVisibility(View.VISIBLE);
                entryAdapter.setViewMode(1);
                scrollListener.updateFooter(gridEntries);
            } else {
                listEntries.setVisibility(View.VISIBLE);
                gridEntries.setVisibility(View.GONE);
                entryAdapter.setViewMode(0);
                scrollListener.updateFooter(listEntries);
            }
        } else {
            Log.w(TAG, "timeline invalid menu: " + id);
        }
        return false;
    }

    /**
     * Handles the timeline show and refresh actions, plus hierarchy refreshes while visible. The
     * outcome is one refresh request, run now if visible or deferred until onDropDownVisible.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action == null)
            return;

        // A refresh carrying notifyDataSetChanged only redraws both adapters, with no reload and
        // none of the checks below.
        if (action.equals(ACTION_REFRESH_TIMELINE)
                && intent.getBooleanExtra("notifyDataSetChanged",
                        false)) {
            refreshAdapters();
            return;
        }

        // Processing continues only for SHOW, for REFRESH, or for REFRESH_HIERARCHY while visible.
        // Every other action returns here, and SHOW_MENU also hides the toolbar helper's menu on
        // the way out.
        if (!action.equals(ACTION_SHOW_TIMELINE)
                && !action.equals(ACTION_REFRESH_TIMELINE)
                && (!isVisible() || !action
                        .equals("com.galdetix.android.maps.REFRESH_HIERARCHY"))) {
            if (action.equals("com.galdetix.android.maps.SHOW_MENU")) {
                toolbarHelper.setMenuVisible(false);
            }
            return;
        }

        final String uid = intent.getStringExtra("mission");
        final String itemUid = intent
                .getStringExtra("item");
        final boolean scrollTop = intent
                .getBooleanExtra("scrollTop", false);

        final String[] availableUids = intent
                .getStringArrayExtra("showAvailableUIDs");
        Log.d(TAG, action + ": " + uid + ", " + itemUid);
        boolean visible = isVisible();
        // && binds tighter than ||. A visible open search blocks every action, and an adapter that
        // still has more items to load blocks everything except SHOW, which is never skipped for
        // that reason.
        if (visible && isSearchVisible()
                || entryAdapter != null
                        && entryAdapter.hasMoreItems()
                        && !action.equals(ACTION_SHOW_TIMELINE)) {
            Log.d(TAG, "Skipping refresh");
            return;
        }

        // At this point a hidden timeline can only have come from SHOW, so the drop-down is
        // opened. visible is set to true even though the actual show is posted for later.
        if (!visible
                && !action.equals(ACTION_REFRESH_TIMELINE)
                && !action.equals("com.galdetix.android.maps.REFRESH_HIERARCHY")) {
            showDropDown2();
            visible = true;
        }

        if (!visible)
            return;

        Feed feed = getCurrentFeed();
        MissionFeedSource provider = entryAdapter == null ? null
                : entryAdapter.getProvider();
        String uidToRefresh = uid;
        final MissionFeedSource p;
        // Without a mission extra, the current provider is kept and the current feed's uid is used
        // if there is one.
        if (uidToRefresh == null) {
            p = provider;
            if (feed != null) {
                uidToRefresh = feed.getUid();
            }
        } else {
            // With a mission extra, the provider is dropped when it has no feed, or when a feed is
            // shown and the extra is "*". Example: provider showing feed "m1" and extra "*" gives
            // p = null. Provider showing "m1" and extra "abc" keeps the provider.
            p = provider != null && feed == null
                    || feed != null && "*".equals(uidToRefresh)
                            ? null
                            : provider;
        }

        final String uidToRefresh2 = uidToRefresh;
        // The request and any content dialog for showAvailableUIDs are wrapped together, so both
        // wait until the drop-down is visible.
        pendingRefresh = new Runnable() {
            @Override
            public void run() {
                queueRefresh(p, uidToRefresh2, itemUid, scrollTop);
                if (!FileSystemUtils.isEmpty(availableUids)) {
                    showContentDialog(uidToRefresh2, availableUids);
                }
            }
        };
        // isVisible() is checked again instead of reusing the local flag. After showDropDown2 the
        // view may not be visible yet, and the runnable then stays in pendingRefresh until
        // onDropDownVisible(true).
        if (isVisible()) {
            pendingRefresh.run();
            pendingRefresh = null;
        }
    }

    /**
     * Swipe-to-refresh first deletes the capture directory, then refreshes the current mission or
     * provider.
     */
    @Override
    public void onRefresh() {
        FileSystemUtils.deleteDirectory(FileStore.CAPTURE_DIR, false);
        refreshCurrent();
    }

    /**
     * Acts only while visible, while showing a subset of missions, and while no more items are
     * loading. If any removed feed belongs to the current provider, the timeline switches to all
     * missions on the main thread, and the loop stops after the first match.
     */
    @Override
    public void onMissionRemoved(List<Feed> feeds) {
        if (!isVisible() || entryAdapter.isShowingAllFeeds()
                || entryAdapter.hasMoreItems()) {
            return;
        }

        for (Feed feed : feeds) {
            if (entryAdapter.providerContains(feed.getUid())) {
                DataSyncUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (missionList != null) {
                            Log.d(TAG,
                                    "onMissionRemoved Switch to all missions");
                            refreshItemUid("*");
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * Shared by the list and the grid. It records scroll position and time, and drives the
     * scroll-to-top button, the mission strip, read marking, reloading at the bottom and the grid
     * header and footer.
     */
    private class ScrollListener implements AbsListView.OnScrollListener {

        /**
         * -1 until the first state change. 0 is AbsListView.SCROLL_STATE_IDLE, the only state in
         * which handleScrollIdle acts.
         */
        private int scrollState = -1;
        /**
         * Starts at 99, so an idle event before any onScroll does not count as being at the top
         * and does not force the mission strip visible.
         */
        private int firstVisible = 99;
        private int previousFirstVisible;
        /**
         * Index just past the last visible item, or -1 when nothing is visible. Example: first 5
         * with 3 visible gives 8.
         */
        private int pendingIndex = 0;
        private boolean atBottom = false;

        /**
         * Runs on each scroll state change but acts only when idle. At the top it restores the
         * mission strip. With items visible it marks entries read up to pendingIndex. At the
         * bottom of a filtered, non-search view it reloads the adapter.
         */
        private void handleScrollIdle() {
            if (firstVisible < 1 && scrollState == 0) {
                setViewVisible(missionList, true);
                setViewVisible(scrollTopButton, false);
            }
            if (pendingIndex >= 0 && scrollState == 0) {
                entryAdapter.markRead(pendingIndex);
            }
            if (atBottom && scrollState == 0
                    && entryAdapter.hasFilter()
                    && !isSearchVisible()) {
                entryAdapter.reload();
            }
        }

        /**
         * Compares with the previous first visible item. Moving down the list shows the
         * scroll-to-top button and hides the mission strip, and moving up does the reverse. Equal
         * positions change nothing.
         */
        private void updateScrollButtons() {
            if (previousFirstVisible < firstVisible) {
                setViewVisible(scrollTopButton, true);
                setViewVisible(missionList, false);
            }
            if (previousFirstVisible > firstVisible) {
                setViewVisible(scrollTopButton, false);
                setViewVisible(missionList, true);
            }
            previousFirstVisible = firstVisible;
        }

        /**
         * Returns 0 when the view has no children, which updateFooter reads as being at the top.
         */
        private int firstChildTop(AbsListView view) {
            View child = view.getChildAt(0);
            return child != null ? child.getTop() : 0;
        }

        /**
         * In list mode the grid header and footer are always hidden.
         */
        private void updateFooter(AbsListView view) {
            // The header hides once the first visible item is past the first row. Example: with 3
            // columns, firstVisible 3 hides it, and firstVisible 0 with the first child's top at
            // or below 0 shows it again. The footer shows only at the bottom.
            if (view == gridEntries) {

                // Hide or show the first row (grid header)
                if (firstVisible >= gridEntries
                        .getNumColumns())
                    setViewVisible(gridHeader, false);
                else if (firstChildTop(view) >= 0) {
                    setViewVisible(gridHeader, true);
                }

                // Hide or show last row (grid footer)
                setViewVisible(gridFooter, atBottom);
            } else {
                setViewVisible(gridHeader, false);
                setViewVisible(gridFooter, false);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            lastScrollTime = System.currentTimeMillis();
            firstVisible = firstVisibleItem;
            // Example: firstVisibleItem 5 and visibleItemCount 3 give pendingIndex 8.
            pendingIndex = visibleItemCount > 0
                    ? firstVisibleItem + visibleItemCount
                    : -1;
            // With totalItemCount 8 that gives atBottom true. With no visible items, pendingIndex
            // is -1 and atBottom stays false.
            atBottom = pendingIndex >= 0 && pendingIndex >= totalItemCount;
            updateScrollButtons();
            updateFooter(view);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            this.scrollState = scrollState;
            handleScrollIdle();
            updateFooter(view);
        }
    }

    /**
     * One queued refresh. run reloads the adapters from the stored provider or uid, then updates
     * the toolbar and selection on the main thread.
     */
    private class RefreshRequest implements Runnable {
        private final MissionFeedSource provider;
        private final String uid, selectedUid;
        private final boolean scrollTop;

        /**
         * Set by run when the entry adapter's feed uid differs after the reload. refreshToolbar
         * then scrolls the mission strip to that mission.
         */
        private boolean changed;

        RefreshRequest(MissionFeedSource provider, String uid, String selectedUid,
                boolean scrollTop) {
            this.provider = provider;
            this.uid = uid;
            this.selectedUid = selectedUid;
            this.scrollTop = scrollTop;
        }

        /**
         * Does nothing before the root view exists. The title comes from the provider when there
         * is one, otherwise from the current feed, and otherwise both title and subtitle are null.
         */
        private void refreshToolbar() {
            if (rootView == null)
                return;

            if (refreshView != null) {
                refreshView.setVisibility(View.GONE);
            }

            Feed feed = getCurrentFeed();
            MissionFeedSource provider = entryAdapter == null ? null
                    : entryAdapter.getProvider();
            TextView title = toolbarView
                    .findViewById(R.id.timeline_title);
            TextView subtitle = toolbarView
                    .findViewById(R.id.timeline_subtitle);
            String titleStr = null, subtitleStr = null;
            if (provider != null) {
                Log.d(TAG, "refreshToolbar: " + provider);
                titleStr = provider.getTitle();
                subtitleStr = provider.getDescription();
            } else if (feed != null) {
                Log.w(TAG, "refreshToolbar no provider");
                titleStr = feed.getName();
                subtitleStr = feed.buildDescription();
            }

            Resources res = pluginContext.getResources();
            title.setText(titleStr);
            subtitle.setText(subtitleStr);
            // Without a subtitle the title uses the large font and the subtitle is hidden.
            // Otherwise the title shrinks to the small font to make room.
            if (FileSystemUtils.isEmpty(subtitleStr)) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        res.getDimension(R.dimen.fontLarge));
                subtitle.setVisibility(View.GONE);
            } else {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        res.getDimension(R.dimen.fontSmall));
                subtitle.setVisibility(View.VISIBLE);
            }

            // Inside a mission the chat button is bound and the mission sort spinner hidden. With
            // no mission, chat is hidden and sorting is offered.
            if (feed != null) {
                FeedIcons.bindIcon(feed, null, chatButton, chatIcon);
                missionSpinner.setVisibility(View.GONE);
            } else {
                chatButton.setVisibility(View.GONE);
                missionSpinner.setVisibility(View.VISIBLE);
            }

            // After a reload an open search is applied again with updateText true, so the new
            // entries stay filtered. An empty query is not reapplied.
            if (isSearchVisible()) {
                String query = getSearchText();
                Log.d(TAG, "research: " + query);
                if (searchText != null && !FileSystemUtils.isEmpty(query)) {
                    searchText.setText(query);
                    applySearch(query, true);
                }
            }

            // Selecting a given item wins over scrollTop. Only the list view is positioned, not
            // the grid.
            if (!FileSystemUtils.isEmpty(selectedUid)) {
                Log.d(TAG, "setSelection: " + selectedUid);
                int index = entryAdapter.getIndex(selectedUid);
                listEntries.setSelection(index);
            } else if (scrollTop) {
                Log.d(TAG, "setSelection top");
                scrollToTop();
            }

            if (changed) {
                int idx = missionAdapter.getPositionForUid(uid);
                missionList.scrollToChild(idx);
            }

            // Always runs, even after a failed reload, so the swipe spinner started by
            // queueRefresh does not stay on.
            swipeRefresh.setRefreshing(false);
        }

        /**
         * A repository item for the uid takes priority. The provider is used only when the
         * repository has no item for the uid and a provider is set, and otherwise the refresh is
         * by uid. Mission list reload and change detection follow in both cases.
         */
        @Override
        public void run() {
            try {
                // The feed uid before the reload. Comparing it with the uid afterwards sets
                // changed. Example: "m1" before and "m2" after means the strip scrolls to "m2".
                String state = entryAdapter.getFeedUid();
                if (missionRepository.getFeedItem(uid) == null
                        && provider != null) {
                    entryAdapter.refresh(provider);
                } else {
                    entryAdapter.refreshFeed(uid);
                }
                missionAdapter.loadSyncableFeeds();

                if (!FileSystemUtils.isEquals(state,
                        entryAdapter.getFeedUid()))
                    changed = true;
            } catch (Exception e) {
                // Any exception, including one from a missing repository, is logged. The toolbar
                // update below still runs.
                Log.e(TAG, "Failed to run " + this, e);
            }

            // Toolbar and selection changes touch views, so they are posted to the main thread.
            DataSyncUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    refreshToolbar();
                }
            });
        }

        @NonNull
        @Override
        public String toString() {
            return "RefreshRequest(" + (provider == null ? null
                    : provider.getKey()) + ", " + uid + ", " + selectedUid
                    + ", " + scrollTop + ")";
        }
    }

    /**
     * Acts only while the timeline is visible. It remembers the tool and calls g() on the
     * drop-down manager.
     */
    @Override
    public void a(c tool, Bundle extras) {
        if (isVisible()) {
            toolItem = tool;
            DropDownManager.a().g();
        }
    }

    /**
     * Responds only to the same tool object recorded earlier. It calls h() on the drop-down
     * manager and forgets the tool.
     */
    @Override
    public void a(c tool) {
        if (toolItem == tool) {
            DropDownManager.a().h();
            toolItem = null;
        }
    }
}
