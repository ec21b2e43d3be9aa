/*
 * Hierarchy list node for one feed server. From the feeds listed by the FeedRefresh user object,
 * it shows as children those whose UID equals the server prefix plus the feed name. refreshImpl
 * recomputes the unread, mission and subscribed counts, the latest change time and a
 * pending-action flag, and these cached fields then drive the description, size, hiding and action
 * lookups. syncRefresh stores the adapter and filter before refreshing, so refreshImpl and
 * sortItems use the last ones set. Header buttons route clicks to onClick, which adds a mission,
 * refreshes this server's feeds or opens the timeline.
 */
package talvator.datasync;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import atak.core.fd;
import atak.core.fm;
import atak.core.fo;
import atak.core.fp;
import atak.core.fz;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.missionapi.interfaces.Unread;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.locale.LocaleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeedServerHierarchyListItem extends fz implements Unread, fm, SortableItem, fp, View.OnClickListener {

    private final String uid;
    private final String serverUrl;
    private final FeedOverlayListModel feedItemsSource;
    private final String serverConnection;
    private final FeedRefresh userObject;
    private int unreadCount;
    private int missionCount;
    private int subscribedCount;
    private boolean hasPendingAction;
    private String lastUpdateText;
    private long lastUpdateTime;

    /**
     * @param feedItemsSource Source of mission items to display under this server connection
     * @param url             Server connection URL
     */
    FeedServerHierarchyListItem(FeedOverlayListModel feedItemsSource, String url) {
        this.feedItemsSource = feedItemsSource;
        // The model's user object must be a FeedRefresh or the cast throws; it supplies the feed
        // list and the header view.
        this.userObject = (FeedRefresh) feedItemsSource.getUserObject();
        this.serverUrl = url;

        // The URL is parsed once: uid holds the formatted server form used for peer lookups, and
        // serverConnection holds the endpoint name.
        final com.galdetix.comms.k connection = com.galdetix.comms.k.b(url);
        this.uid = DataSyncUtils.formatServer(connection);
        this.serverConnection = DataSyncUtils.getEndpointName(connection);

        this.asyncRefresh = true;
    }

    int getMissionCount() {
        return this.missionCount;
    }

    public com.galdetix.comms.p getServerConnection() {
        // Looked up again on every call; every caller in this class handles a null result.
        return DataSyncUtils.getPeerForServer(this.uid);
    }

    @Override
    public void dispose() {

    }

    @Override
    protected void disposeChildren() {
        // The list is cleared while holding its lock, so code that also synchronizes on it never
        // sees a partly cleared list.
        synchronized (this.children) {
            this.children.clear();
        }
    }

    @Override
    public String getUID() {
        return this.uid;
    }

    boolean hasPendingAction() {
        return this.hasPendingAction;
    }

    @Override
    public int getUnreadCount() {
        return this.unreadCount;
    }

    @Override
    public int getDescendantCount() {
        return 0;
    }

    @Override
    public Object getUserObject() {
        return getServerConnection();
    }

    @Override
    public Set<com.galdetix.android.hierarchy.d> find(String term) {
        // bases records UIDs already examined, so a repeated child UID is tested only once. items
        // is keyed by UID, so each match is returned at most once.
        Set<String> bases = new HashSet<>();
        Map<String, com.galdetix.android.hierarchy.d> items = new HashMap<>();

        // The term is lowercased with the current locale and must be non-null.
        term = term.toLowerCase(LocaleUtil.getCurrent());
        List<com.galdetix.android.hierarchy.d> children = getChildren();
        if (FileSystemUtils.isEmpty(children))
            return new HashSet<>(items.values());

        for (com.galdetix.android.hierarchy.d child : children) {
            if (!(child instanceof FeedListItem))
                continue;

            FeedListItem feedItem = (FeedListItem) child;
            Feed feed = feedItem.getFeed();
            if (bases.contains(feedItem.getUID()))
                continue;

            // A child matches on its title, its description or two feed fields. Only when none of
            // these match and the feed is downloaded does the search descend into the child's own
            // find.
            if (TextUtils.containsText(feedItem.getTitle(), term) ||
                    TextUtils.containsText(feedItem.getDescription(), term) ||
                    TextUtils.containsText(feed.t(), term) ||
                    TextUtils.containsText(feed.U(), term)) {
                items.put(feedItem.getUID(), feedItem);
            } else if (feedItem.isDownloaded()) {
                Set<com.galdetix.android.hierarchy.d> results = feedItem.find(term);
                if (!results.isEmpty())
                    items.put(feedItem.getUID(), feedItem);
            }
            bases.add(feedItem.getUID());
        }
        return new HashSet<>(items.values());
    }

    @Override
    public <T extends fd> T getAction(Class<T> clazz) {
        // The fo and fp actions are withheld unless the last refreshImpl saw a listed child
        // offering fp; all other action classes go to the superclass.
        if ((clazz.equals(fo.class) || clazz.equals(fp.class))
                && !this.hasPendingAction) {
            // Only offered if at least one child has a pending action
            return null;
        }
        return super.getAction(clazz);
    }

    @Override
    public boolean setVisible(boolean visible) {
        boolean result = true;
        // Visibility is pushed to every child fo provider. The result is true only when each
        // provider succeeds, and false when there are none.
        List<fo> providers = getChildActions(fo.class);
        if (providers.isEmpty())
            return false;
        for (fo provider : providers)
            result &= provider.setVisible(visible);
        return result;
    }

    @Override
    public boolean isMultiSelectSupported() {
        return false;
    }

    @Override
    public String getAssociationKey() {
        return "datasyncPreference";
    }

    @Override
    public long getSize() {
        // Returns the latest child change time from the last refresh, not a byte count.
        return this.lastUpdateTime;
    }

    @Override
    public String getIconUri() {
        com.galdetix.comms.p server = getServerConnection();
        // The success icon is used only when a server is found and its o() check passes;
        // otherwise, including when there is no server, the error icon is used.
        return DataSyncUtils.getMapResourceUri((server != null && server.o())
                ? com.galdetix.app.m.h.ic_server_success : com.galdetix.app.m.h.ic_server_error);
    }

    @Override
    public List<com.galdetix.android.hierarchy.d.b> getSorts() {
        return feedItemsSource.getSorts();
    }

    @Override
    public String getTitle() {
        com.galdetix.comms.p server = getServerConnection();
        // Falls back to the raw URL when no server connection is found.
        return server != null ? server.k() : this.serverUrl;
    }

    @Override
    public String getDescription() {
        // A count of exactly one picks the singular string, for example 1 gives mission_count and
        // 3 gives missions_count. The subscribed part is appended only when it is above zero.
        String desc = DataSyncUtils.getLocalizedString(missionCount == 1
                ? R.string.mission_count : R.string.missions_count, missionCount);
        if (this.subscribedCount > 0) {
            desc += " " + DataSyncUtils.getLocalizedString(
                    R.string.mission_subscribed_count, this.subscribedCount);
        }
        return desc;
    }

    @Override
    public String getSizeText() {
        return this.lastUpdateText;
    }

    @Override
    protected void refreshImpl() {
        Log.d("FeedServerHLI", "refreshImpl: " + this.getServerConnection() + " "
                + this.hashCode());

        com.galdetix.comms.p connector = getServerConnection();
        // Under a mission-item filter, feeds not in the feed database are still counted but are
        // not listed.
        boolean isMissionItemFilter = FeedRefresh.isMissionItem(this.filter);

        // Only show other missions if the server connection exists
        // If this flag is false then the expanded list item will be empty
        boolean showMissionItems = (connector != null && connector.o()) ||
                !DataSyncPreferences.isServerConnRequired();

        // Totals build up in locals and are stored only after the loop, so the fields keep their
        // previous values until the full pass is done.
        int unreadCount = 0, missionCount = 0, subscribedMissionCount = 0;

        // Collect the mission items that belong to this server
        List<com.galdetix.android.hierarchy.d> results = new ArrayList<>();
        // A feed belongs to this server only if its UID equals this prefix followed by the feed
        // name.
        String serverPrefix = FeedUtils.buildFeedUID(this.serverUrl, "");
        List<FeedListItem> allFeeds = this.userObject.listFeedItems();
        // Feeds whose UID is in the feed database are refreshed, counted and listed whatever the
        // connectivity; the others are reset, and are listed only when mission items are shown and
        // no mission-item filter applies.
        Set<String> pendingDownloadUids = FeedDatabase.getInstance().getUids();
        long lastUpdate = 0;
        boolean hasPendingAction = false;
        for (FeedListItem item : allFeeds) {
            Feed feed = item.getFeed();
            if (!FileSystemUtils.isEquals(item.getUID(), serverPrefix + feed.getName()))
                continue;
            item.setListener(this.listener);
            if (pendingDownloadUids.contains(item.getUID())) {
                // Counted as subscribed only when a server connection exists and the feed reports
                // a subscription on the server.
                if (connector != null && feed.isSubscribedOnServer())
                    subscribedMissionCount++;
                ((fz) item).syncRefresh(this.listener, this.filter);
                unreadCount += item.getUnreadCount();
                missionCount++;
            } else {
                // For example, when disconnected with a required connection, showMissionItems is
                // false, so this feed is neither counted nor listed.
                item.resetCounters();
                if (showMissionItems)
                    missionCount++;
                if (isMissionItemFilter || !showMissionItems)
                    continue;
            }
            results.add(item);
            // Only listed items contribute to the latest change time and the pending-action flag.
            long modified = item.getLastChangeTime();
            if (modified > lastUpdate)
                lastUpdate = modified;
            if (item.getAction(fp.class) != null)
                hasPendingAction = true;
        }
        sortItems(results);

        // Save properties
        this.unreadCount = unreadCount;
        this.missionCount = missionCount;
        this.subscribedCount = subscribedMissionCount;
        this.hasPendingAction = hasPendingAction;
        // lastUpdate stays 0 when nothing was listed.
        this.lastUpdateText = TimeUtils.formatTime(lastUpdate);
        this.lastUpdateTime = lastUpdate;

        // Children are replaced only after sorting and after the cached fields are saved.
        updateChildren(results);
    }

    @Override
    public void sortItems(List<com.galdetix.android.hierarchy.d> items) {
        // Sorting is delegated to the model using the filter stored by the last syncRefresh.
        feedItemsSource.applySort(items, filter);
    }

    @Override
    public void syncRefresh(BaseAdapter listener, com.galdetix.android.hierarchy.c mapFilter) {
        // The adapter and filter must be stored before refreshImpl, which passes them on to each
        // child.
        this.listener = listener;
        this.filter = mapFilter;
        refreshImpl();
    }

    @Override
    public boolean hideIfEmpty() {
        com.galdetix.comms.p server = getServerConnection();
        // Hidden when no server is found or a mission-item filter applies. It is also hidden when
        // it has no missions, its o() check fails and a connection is required.
        return server == null || FeedRefresh.isMissionItem(this.filter)
                || (this.missionCount == 0 && !server.o()
                && DataSyncPreferences.isServerConnRequired());
    }

    @Override
    public View getHeaderView() {
        // The header view from the user object is rewired on every call; the refresh button is
        // disabled while this server URL is refreshing.
        View v = this.userObject.getOverlayHeaderView();
        v.findViewById(R.id.add_mission).setOnClickListener(this);
        // Clear-missions clicks go to the model rather than to this item.
        v.findViewById(R.id.clear_missions).setOnClickListener(this.feedItemsSource);
        View refresh = v.findViewById(R.id.refresh_mission_list);
        refresh.setOnClickListener(this);
        refresh.setEnabled(!DataSyncUtils.getSyncManager().isRefreshing(this.serverUrl));
        v.findViewById(R.id.missions_timeline).setOnClickListener(this);
        return v;
    }

    @Override
    public View getFooterView() {
        return feedItemsSource.getFooterView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_mission) {
            this.handleAddMission();
        } else if (id == R.id.refresh_mission_list) {
            DataSyncUtils.getSyncManager().refreshFeeds(this.serverUrl, true);
        } else if (id == R.id.missions_timeline) {
            this.handleTimelineClick();
        }
    }

    private void handleAddMission() {
        com.galdetix.comms.p server = getServerConnection();
        // Without a server connection, the network settings dialog is shown instead of the import
        // options.
        if (server == null) {
            DataSyncUtils.showNetworkSettingsDialog();
            return;
        }
        TimelineImporter.newInstance().showOptions(server);
    }

    private void handleTimelineClick() {
        FeedRefresh.showAllFeeds(true);
        // Asks for all feeds to be shown, then broadcasts an intent to close the hierarchy.
        AtakBroadcast.a().a(new Intent("com.galdetix.android.maps.CLOSE_HIERARCHY"));
    }

}
