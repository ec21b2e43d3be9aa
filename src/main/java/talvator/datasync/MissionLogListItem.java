/*
 * Presents a feed's mission logs as a list group whose header holds add, gallery and hierarchy
 * buttons plus a filter spinner. getHeaderView builds that header once, sending clicks to onClick
 * and spinner changes to onItemSelected. postAccept reads the spinner position to decide which
 * children stay visible. The two-argument a clears the header and spinner, so the next
 * getHeaderView inflates them again, and until then postAccept accepts only log items.
 * getFeedEntries gathers entries from log children for the gallery.
 */
package talvator.datasync;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import atak.core.fl;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.view.dialog.UserLogDialog;
import com.galdetix.android.hierarchy.SortSpinner;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.FeedChange;

import java.util.ArrayList;
import java.util.List;

class MissionLogListItem extends MissionGroupListItem
        implements fl, View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    private static final String TAG = "FeedLogGroupHierarchyListItem";

    /**
     * Spinner entry whose localized title and icon URI are resolved once in the constructor and
     * returned unchanged by b() and c().
     */
    private static class FilterItem extends com.galdetix.android.hierarchy.d.b {

        final String title;
        final String iconName;

        FilterItem(int titleId, int iconId) {
            this.title = DataSyncUtils.getLocalizedString(titleId);
            this.iconName = DataSyncUtils.getResourceUri(iconId);
        }

        public String b() {
            return title;
        }

        public String c() {
            return iconName;
        }
    }

    private View headerView;
    private ImageButton hierarchyButton;
    private SortSpinner filterSpinner;

    private final List<com.galdetix.android.hierarchy.d.b> filters = new ArrayList<>();
    private final MapView mapView;

    private final Context context2;

    MissionLogListItem(FeedListItem feedListItem) {
        super(feedListItem, R.string.mission_logs,
            DataSyncUtils.getResourceUri(R.drawable.ic_menu_mission_log),
            new String[]{
                "user-log",
                "change-log"
            });

        this.mapView = DataSyncUtils.mapView;
        this.context2 = DataSyncUtils.pluginContext;

        // Insertion order fixes the spinner positions that postAccept tests: 0 user logs, 1 map
        // items, 2 files, 3 all.
        filters.add(new FilterItem(R.string.user_logs,
            R.drawable.ic_filter_user_log));
        filters.add(new FilterItem(R.string.map_items,
            R.drawable.ic_filter_map));
        filters.add(new FilterItem(R.string.files,
            R.drawable.ic_filter_file));
        filters.add(new FilterItem(R.string.all,
            R.drawable.ic_filter_none));
    }

    @Override
    public boolean a(final com.galdetix.android.hierarchy.b item) {
        return false;
    }

    /**
     * Shows a hint dialog with the plugin's app name and mission-log hint text under the key
     * datasync.missionlog, then returns false.
     */
    @Override
    public boolean b() {
        com.galdetix.android.gui.d.a(
            ((View) mapView).getContext(),
            context2.getString(R.string.app_name),
            context2.getString(R.string.mission_log_hint),
            "datasync.missionlog");
        return false;
    }

    @Override
    public boolean c() {
        return false;
    }

    @Override
    public View getHeaderView() {
        // Built only once; later calls reuse the view until the two-argument a sets it back to
        // null.
        if (headerView == null) {
            headerView = LayoutInflater.from(context2)
                .inflate(R.layout.user_logs_header, mapView, false);
            headerView.findViewById(R.id.add_item).setOnClickListener(this);
            headerView.findViewById(R.id.view_gallery).setOnClickListener(this);
            hierarchyButton = (ImageButton) headerView.findViewById(R.id.view_hierarchy);
            hierarchyButton.setOnClickListener(this);

            filterSpinner = (SortSpinner) headerView.findViewById(R.id.filter_spinner);
            // Position 0 (user logs) is set as the default before this listener is attached.
            SortSpinner.a adapter = new SortSpinner.a(
                ((View) mapView).getContext());
            filterSpinner.setAdapter(adapter);
            adapter.a(filters);
            filterSpinner.setSelection(0);
            filterSpinner.setOnItemSelectedListener(this);
        }

        // Runs on every call, so a reused header still shows the current hierarchy mode.
        hierarchyButton.setSelected(context.isHierarchyEnabled());

        return headerView;
    }

    @Override
    public List<com.galdetix.android.hierarchy.d.b> getSorts() {
        // The sorted list is always offered; the unread-first sort is added only while at least
        // one item is unread.
        List<com.galdetix.android.hierarchy.d.b> sorts = new ArrayList<>();
        sorts.add(new SortedHierarchyList());
        if (getUnreadCount() > 0)
            sorts.add(new UnreadFirstSort());
        return sorts;
    }

    @Override
    public boolean hideIfEmpty() {
        return FeedRefresh.isMissionItem(filter);
    }

    @Override
    protected List<com.galdetix.android.missionapi.model.json.FileContent> getFeedEntries() {
        List<com.galdetix.android.missionapi.model.json.FileContent> ret = new ArrayList<>();
        // Walks every collected item and merges entries only from log items; other kinds add
        // nothing, and with no log items the result is a new empty list.
        for (com.galdetix.android.hierarchy.d item : collectAllItems())
            if (item instanceof FeedLogHierarchyListItem)
                ret.addAll(((FeedLogHierarchyListItem) item).getEntries());
        return ret;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.add_item) {
            new UserLogDialog(mapView, context2)
                    .setFeed(feed).show();
        } else if (id == R.id.view_gallery) {
            // The anonymous source calls getFeedEntries each time items are requested, so the
            // gallery sees the entries present at that moment.
            context.showGallery(context2.getString(
                    R.string.log_attachments, feed.getName()),
                new GalleryListItem.ItemsSource() {
                    @Override
                    public List<com.galdetix.android.missionapi.model.json.FileContent> getItems() {
                        return getFeedEntries();
                    }
                });
        } else if (id == R.id.view_hierarchy) {
            // Hierarchy toggling is handed to the shared context; unmatched ids go to the
            // superclass.
            context.onClick(v);
        } else {
            super.onClick(v);
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
        long id) {
        // A new spinner position only triggers notifyListener(false); the position itself is read
        // later in postAccept.
        notifyListener(false);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected boolean postAccept(com.galdetix.android.hierarchy.d item) {
        if (!super.postAccept(item))
            return false;

        boolean isLog = item instanceof FeedLogHierarchyListItem;

        // With no spinner (header not built yet, or cleared by a), only log items pass, the same
        // as position 0.
        if (filterSpinner != null) {
            int sel = filterSpinner.getSelectedItemPosition();
            // All
            if (sel == 3)
                return true;
            if (sel == 0)
                return isLog;

            // Only accept non-logs that are map items/files
            FeedChange change = null;
            // At positions 1 and 2, only change items can match; any other non-log item is
            // rejected.
            if (item instanceof FeedChangeHierarchyListItem)
                change = ((FeedChangeHierarchyListItem) item).getChange();
            else
                return false;

            boolean fileItem = change instanceof ContentFeedChange ||
                change instanceof ExternalDataFeedChange;
            // An added-content change counts as a file only when its details match this
            // literal exactly.
            if (!fileItem && change instanceof AddContentChange)
                fileItem = "b-i-v".equals(
                    ((AddContentChange) change).details.type);

            // Example: a ContentFeedChange at position 2 gives fileItem true and is accepted,
            // while at position 1 it is rejected; a non-file change passes only at position 1.
            return (sel == 2 && fileItem) || (sel == 1 && !fileItem);
        }

        return isLog;
    }

    @Override
    public boolean a(com.galdetix.android.hierarchy.b item,
        boolean fromUser) {
        // Marks the group read and drops the header and spinner references, so getHeaderView
        // rebuilds them and postAccept accepts only logs until then.
        markAsRead();
        headerView = null;
        filterSpinner = null;
        return false;
    }

    @Override
    public boolean c(com.galdetix.android.hierarchy.b item,
        boolean success) {
        return false;
    }

    @Override
    public void b(com.galdetix.android.hierarchy.b item, boolean success) {

    }
}
