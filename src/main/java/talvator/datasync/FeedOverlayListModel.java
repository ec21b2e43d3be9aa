/*
 * Builds the top-level overlay list node for feeds, with one child item per server identifier, and
 * keeps mission, unread and alert totals for display. The constructor stores the data source and
 * listener, turns on async refresh and starts a refresh with the given filter. refreshImpl gathers
 * server identifiers from the server manager and from valid feed database entries, builds and
 * filters the children, sorts them and publishes them through updateChildren. The totals it stores
 * then drive getDescription, getSorts, getAction and the empty view from getCustomLayout. Buttons
 * in both the header and the empty view route to onClick.
 */
package talvator.datasync;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.BaseAdapter;

import atak.core.fd;
import atak.core.fm;
import atak.core.fo;
import atak.core.fp;
import atak.core.fz;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.locale.LocaleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeedOverlayListModel extends fz implements fm, fp,
        View.OnClickListener {

    private static final String TAG = "FeedOverlayListModel";
    /**
     * Returned unchanged by getPreferredListIndex.
     */
    private static final int PREFERRED_LIST_INDEX = 4;

    private final FeedRefresh dataSource;
    /**
     * Inflated on first need by getCustomLayout and reused after that.
     */
    private View emptyView;
    /**
     * These totals are written only at the end of refreshImpl; hasAlerts gates getAction,
     * unreadCount hides the unread sort, and loaded with missionCount chooses between the empty
     * view and the list.
     */
    private boolean hasAlerts = false;
    private boolean loaded = false;
    private int unreadCount = 0, missionCount = 0;

    private static class SortByUnread extends UnreadFirstSort {
    }

    private static class SortByTitle extends SortedHierarchyList {
    }

    /**
     * Order matters because sortIndex indexes this array. applySort compares runtime classes
     * exactly, so a filter sort matches an entry only if it has that entry's own class; for
     * example a SortByUnread matches, a plain UnreadFirstSort does not.
     */
    private final com.galdetix.android.hierarchy.d.a[] sortTypes = {
            new FeedStatusSorter(),
            new SortByTitle(),
            new FeedServerSorter(),
            new SortByUnread()
    };

    /**
     * Set by applySort to the last matched entry; it starts at the first entry and also sets where
     * getSorts begins its rotation.
     */
    private int sortIndex = 0;

    public FeedOverlayListModel(FeedRefresh dataSource,
                                BaseAdapter listener,
                                com.galdetix.android.hierarchy.c filter) {
        this.dataSource = dataSource;
        this.listener = listener;
        this.asyncRefresh = true;
        // The fields above must be set before this call, since refreshImpl reads listener and
        // builds children that point back to this node.
        this.refresh(filter);
    }

    /**
     * Asks for confirmation first; on yes the cache purge runs on its own named thread so the
     * click handler returns at once, and cancel does nothing.
     */
    private void showClearMissionsDialog() {
        DialogBuilder b = new DialogBuilder();
        b.setIcon(R.drawable.ic_clear_missions);
        b.setTitle(R.string.clear_missions);
        b.setMessage(R.string.confirm_clear_missions);
        b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LocalContentManager.purgeDataCaches();
                    }
                }, "DataSync-ClearMissions").start();
            }
        });
        b.setNegativeButton(R.string.cancel, null);
        b.show();
    }

    /**
     * Asks the sync manager to refresh feeds for each configured server, passing server.a() for
     * each; with no servers it only triggers a notification.
     */
    private void refreshClients() {
        ServerManager manager = DataSyncUtils.getServerManager();
        com.galdetix.comms.p[] servers = manager.getServers();
        if (FileSystemUtils.isEmpty(servers)) {
            DataSyncUtils.triggerNotify();
            return;
        }
        for (com.galdetix.comms.p server : servers) {
            DataSyncUtils.getSyncManager().refreshFeeds(server.a(), true);
        }

    }

    public void dispose() {
    }

    /**
     * Locks on the children list so the clear does not interleave with other code synchronized on
     * it.
     */
    protected void disposeChildren() {
        synchronized (this.children) {
            this.children.clear();
        }
    }

    /**
     * With a null filter or no sort, nothing is reordered and sortIndex keeps its value. Otherwise
     * the first entry with the same class becomes current; if none matches, the previous sortIndex
     * is still applied. Example: a SortByTitle filter sort sets sortIndex to 1 and sorts the items
     * with that entry.
     */
    void applySort(List<com.galdetix.android.hierarchy.d> items,
                   com.galdetix.android.hierarchy.c filter) {
        // Update sort index based on filter
        if (filter != null && filter.sort != null) {
            com.galdetix.android.hierarchy.d.b sort = filter.sort;
            for (int i = 0; i < sortTypes.length; i++) {
                if (sortTypes[i].getClass().equals(sort.getClass())) {
                    sortIndex = i;
                    break;
                }
            }
            // Apply the selected sort to the items
            sortTypes[sortIndex].a(items);
        }
    }

    @Override
    public Set<com.galdetix.android.hierarchy.d> find(String query) {
        final Set<String> reference = new HashSet<>();
        final Map<String, com.galdetix.android.hierarchy.d> results = new HashMap<>();
        final String search = query.toLowerCase(LocaleUtil.getCurrent());
        final List<com.galdetix.android.hierarchy.d> children = getChildren();
        if (FileSystemUtils.isEmpty(children))
            return new HashSet<>(results.values());
        for (com.galdetix.android.hierarchy.d item : children) {
            if (!(item instanceof FeedServerHierarchyListItem))
                continue;
            FeedServerHierarchyListItem feed = (FeedServerHierarchyListItem) item;
            // Make sure this feed is not already handled by another child
            if (reference.contains(feed.getUID()))
                continue;
            if (TextUtils.containsText(feed.getTitle(), search)
                    || TextUtils.containsText(feed.getUID(), search)) {
                results.put(feed.getUID(), feed);
            }
            // Recorded even when unmatched, so a later child with the same UID is skipped.
            reference.add(feed.getUID());
        }
        return new HashSet<>(results.values());
    }

    @Override
    public <T extends fd> T getAction(Class<T> clazz) {
        if ((clazz.equals(fo.class)
                || clazz.equals(fp.class)) && !hasAlerts)
            return null;
        return super.getAction(clazz);
    }

    public String getAssociationKey() {
        return "datasyncPreference";
    }

    /**
     * Returns the empty view while nothing is loaded or the mission count is zero or less,
     * otherwise null. Listeners are attached only at first inflation, but visibility is recomputed
     * on each call: before the first refresh only the loading indicator shows, afterwards the
     * no-missions message and buttons show instead.
     */
    public View getCustomLayout() {
        // Empty view
        if (!loaded || missionCount <= 0) {
            if (emptyView == null) {
                emptyView = DataSyncUtils.inflateView(
                        R.layout.datasync_overlay_empty);
                emptyView.findViewById(R.id.close)
                        .setOnClickListener(this);
                emptyView.findViewById(R.id.title)
                        .setOnClickListener(this);
                emptyView.findViewById(R.id.back_button)
                        .setOnClickListener(this);
                emptyView.findViewById(R.id.refresh_mission_list)
                        .setOnClickListener(this);
                emptyView.findViewById(R.id.add_mission)
                        .setOnClickListener(this);
                emptyView.findViewById(R.id.sync_settings)
                        .setOnClickListener(this);
            }
            emptyView.findViewById(R.id.loading_missions)
                    .setVisibility(loaded ? View.GONE : View.VISIBLE);
            emptyView.findViewById(R.id.no_missions_msg)
                    .setVisibility(!loaded ? View.GONE : View.VISIBLE);
            emptyView.findViewById(R.id.buttons)
                    .setVisibility(!loaded ? View.GONE : View.VISIBLE);
            return emptyView;
        }
        return null;
    }

    @Override
    public int getDescendantCount() {
        // Counts only direct children, not their descendants.
        return getChildCount();
    }

    @Override
    public String getDescription() {
        // The singular string is used only for exactly one mission; zero takes the plural form.
        return DataSyncUtils.getLocalizedString(missionCount == 1
                ? R.string.mission_count
                : R.string.missions_count, missionCount);
    }

    public View getFooterView() {
        return dataSource.updateFooter(null);
    }

    public View getHeaderView() {
        // The header comes from the data source on each call, so its click listeners are
        // reattached every time.
        View header = dataSource.getOverlayHeaderView();
        header.findViewById(R.id.add_mission)
                .setOnClickListener(this);
        header.findViewById(R.id.clear_missions)
                .setOnClickListener(this);
        header.findViewById(R.id.refresh_mission_list)
                .setOnClickListener(this);
        header.findViewById(R.id.missions_timeline)
                .setOnClickListener(this);
        return header;
    }

    @Override
    public Drawable getIconDrawable() {
        return DataSyncUtils.pluginContext.getDrawable(
                R.drawable.ic_menu_datasync_white);
    }

    public int getPreferredListIndex() {
        return PREFERRED_LIST_INDEX;
    }

    @Override
    public List<com.galdetix.android.hierarchy.d.b> getSorts() {
        List<com.galdetix.android.hierarchy.d.b> sortList =
                new ArrayList<>();
        for (int i = 0; i < sortTypes.length; i++) {
            com.galdetix.android.hierarchy.d.a sortType =
                    sortTypes[(sortIndex + i) % sortTypes.length];

            // If sorting by alerts with no unread alerts, do not display sort type
            // The current sort will still be applied so only hide the option
            if (sortType instanceof UnreadFirstSort && unreadCount <= 0)
                continue;
            sortList.add(sortType);
        }
        return sortList;
    }

    @Override
    public String getTitle() {
        return DataSyncUtils.getLocalizedString(R.string.feeds);
    }

    @Override
    public String getUID() {
        // The data source's name serves as this node's UID.
        return dataSource.getName();
    }

    @Override
    public Object getUserObject() {
        return dataSource;
    }

    public boolean hideIfEmpty() {
        // Decided from the current filter through FeedRefresh.isMissionItem.
        return FeedRefresh.isMissionItem(filter);
    }

    public boolean isMultiSelectSupported() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_mission) {
            TimelineImporter.newInstance().showAddMenu();
        } else if (id == R.id.refresh_mission_list) {
            refreshClients();

            // Update the empty/loading view
            getCustomLayout();
        } else if (id == R.id.clear_missions) {
            showClearMissionsDialog();
        } else if (id == R.id.back_button
                || id == R.id.title) {
            // Back and title clicks act only when the listener is a hierarchy.b; otherwise they
            // are ignored.
            if (listener instanceof com.galdetix.android.hierarchy.b)
                ((com.galdetix.android.hierarchy.b) listener).s();
        } else if (id == R.id.sync_settings) {
            DataSyncPreferences.openSettings();
        } else if (id == R.id.close) {
            AtakBroadcast.a().a(new Intent(
                    "com.galdetix.android.maps.CLOSE_HIERARCHY"));
        } else if (id == R.id.missions_timeline) {
            FeedRefresh.showAllFeeds(true);
            AtakBroadcast.a().a(new Intent(
                    "com.galdetix.android.maps.CLOSE_HIERARCHY"));
        }
    }

    /**
     * Rebuilds the children from scratch on every call. Identifiers come from each non-null
     * configured server plus the server URL of each valid feed whose server is null; the set drops
     * duplicates, so a URL already listed adds nothing. Each identifier becomes one child,
     * refreshed synchronously and kept only if the filter accepts it, and only kept children add
     * to the totals.
     */
    public void refreshImpl() {
        final List<com.galdetix.android.hierarchy.d> items = new ArrayList<>();
        final Set<String> reference = new HashSet<>();
        ServerManager m = DataSyncUtils.getServerManager();
        if (m != null) {
            com.galdetix.comms.p[] servers = m.getServers();
            if (!FileSystemUtils.isEmpty(servers))
                for (com.galdetix.comms.p s : servers)
                    if (s != null)
                        reference.add(s.a());
        }
        // lets check the mission api
        FeedDatabase database = FeedDatabase.getInstance();
        List<Feed> missions = database.getFeeds();
        for (Feed mission : missions) {
            if (mission != null && mission.isValid() && mission.getServer() == null)
                reference.add(mission.getServerUrl());
        }

        // Totals build up in locals and reach the fields only after every item is counted.
        int count = 0, unreadCount = 0;
        boolean hasAlerts = false;
        for (String uid : reference) {
            FeedServerHierarchyListItem feed = new FeedServerHierarchyListItem(this, uid);
            feed.syncRefresh(listener, filter);
            // Update totals (uses filtered content count)
            if (filter.accept(feed)) {
                // Example: two accepted servers with 3 and 2 missions give a count of 5.
                count += feed.getMissionCount();
                unreadCount += feed.getUnreadCount();
                hasAlerts |= feed.hasPendingAction();
                items.add(feed);
            }
        }

        // Apply sorting
        sortItems(items);
        
        // Lastly, check to see if we have enabled the recent activity category
        if (DataSyncPreferences.getBoolean2("datasyncDisplayRecentActivityList", false)) {
            // Added after sorting, so recent activity always sits after the server items.
            if (MessageSender.hasRecentActivity(null)) {
                RecentActivityHierarchyItem recentActivity = new RecentActivityHierarchyItem(null);
                recentActivity.syncRefresh(listener, filter);
                items.add(recentActivity);
            }
        }

        // Sync totals
        this.unreadCount = unreadCount;
        this.missionCount = count;
        this.hasAlerts = hasAlerts;
        // Switches getCustomLayout from the loading indicator to the no-missions view, or to none
        // when missions exist.
        this.loaded = true;

        // Notify list of new items
        updateChildren(items);
    }

    @Override
    public boolean setVisible(boolean visible) {
        List<fo> actions = getChildActions(fo.class);
        boolean state = !actions.isEmpty();
        for (fo action : actions) {
            state &= action.setVisible(visible);
        }
        return state;
    }

    @Override
    public void sortItems(List<com.galdetix.android.hierarchy.d> items) {
        // Uses the current filter, so items stay in their built order when it carries no sort.
        applySort(items, filter);
    }
}
