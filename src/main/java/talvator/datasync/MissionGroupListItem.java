/*
 * Sorts mission feed entries into a tree of groups and keeps per-group totals for display. Entries
 * come in through addItem, which checks each entry's source against the group's prefix tags and
 * then hands it to the first sub-group that accepts it; only a group with no sub-groups keeps
 * entries itself. A refresh runs doRefresh from the runnables held by the two task fields.
 * doRefresh applies the current filter to the sub-groups and keeps the entries that pass it. It
 * then sums download and unread counts, finds the newest timestamp and icon, sorts the list and
 * publishes it through updateChildren. childItems, extraItems and feedEntries are each guarded by
 * locking on the list itself, and code iterates over copies of them.
 */
package talvator.datasync;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import atak.core.anw;
import atak.core.fd;
import atak.core.fh;
import atak.core.fm;
import atak.core.fo;
import atak.core.fp;
import atak.core.fz;
import atak.core.gd;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.interfaces.Unread;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds two kinds of children: sub-groups in childItems and directly held entries in extraItems;
 * doRefresh merges both into the list it publishes.
 */
class MissionGroupListItem extends fz implements
        fp, fm, CanDownloadAction, fh, Unread, SortableItem,
        View.OnClickListener, com.galdetix.android.hierarchy.f {

    private static final String LOG_TAG = "MissionGroupHierarchyListItem";

    private final String title;
    /**
     * dateText and sizeText are both derived from the newest child timestamp in doRefresh;
     * getDescription shows dateText when it is non-empty, otherwise sizeText.
     */
    private String dateText;
    private String sizeText;
    private Drawable itemIcon;
    private final Drawable fallbackIcon;

    /**
     * Source prefixes an entry must start with to be accepted by addItem; an empty set accepts any
     * source.
     */
    private final Set<String> filterTags = new HashSet<>();
    private final List<MissionGroupListItem> childItems = new ArrayList<>();
    private final List<com.galdetix.android.hierarchy.d> extraItems = new ArrayList<>();
    private boolean hasFilteredAction = false;
    /**
     * cachedDescendantCount of -1 means "not computed yet"; doRefresh resets it so
     * getDescendantCount recounts.
     */
    protected int pendingCount = 0, cachedDescendantCount = -1, depth = 0,
            unreadCount = 0;
    /**
     * Newest FeedListItem3 timestamp seen by the last refresh, reported through getSize.
     */
    private long lastUpdated = 0;
    /**
     * Chosen by refresh(filter) or selectSort; while null, sortItems adds no ordering before the
     * superclass sort.
     */
    private com.galdetix.android.hierarchy.d.b sortType;

    /**
     * Feed files matched to entries anywhere under this group, rebuilt by updateFeedEntries;
     * entryCount mirrors its size for the gallery button.
     */
    private final List<com.galdetix.android.missionapi.model.json.FileContent> feedEntries = new ArrayList<>();
    private int entryCount = 0;

    // Each task pauses after its refresh before the next one may run
    private final anw refreshTask = new anw(
            "MissionGroupHierachyListItem-refreshImpl", new Runnable() {
                @Override
                public void run() {
                    // The immediate variant runs even while the parent feed item is refreshing.
                    doRefresh(true);
                    try {
                        Thread.sleep(15000);
                    } catch (Exception ignored) {
                    }
                }
            });
    /**
     * Passes false, so doRefresh returns early while context.isRefreshing() is true; refreshImpl
     * goes through this task.
     */
    private final anw backgroundRefreshTask = new anw(
            "MissionGroupHierachyListItem-refreshImpl", new Runnable() {
                @Override
                public void run() {
                    doRefresh(false);
                    try {
                        Thread.sleep(15000);
                    } catch (Exception ignored) {
                    }
                }
            });

    protected final Feed feed;
    protected final FeedListItem context;
    protected final FeedRefresh uiHelper;
    /**
     * Found the first time getHeaderView runs; updateButtonVisibility does nothing while it is
     * still null.
     */
    private ImageButton galleryButton;

    /**
     * A null icon leaves fallbackIcon null, so getIconDrawable falls back to the icon of the
     * newest child.
     */
    MissionGroupListItem(FeedListItem parent, String title,
            String icon, String... filterTags) {
        this.feed = parent.getFeed();
        context = parent;
        uiHelper = parent.getHost();
        this.title = title;
        this.fallbackIcon = icon != null
                ? new BitmapDrawable(com.galdetix.android.util.b.d(icon))
                : null;
        // Calling with no tags leaves the set empty, which makes this group accept any source.
        setFilterTags(filterTags);
    }

    MissionGroupListItem(FeedListItem parent, int title, String icon,
            String... filterTags) {
        this(parent, DataSyncUtils.getLocalizedString(title), icon, filterTags);
    }

    private void setFilterTags(String... filterTags) {
        this.filterTags.clear();
        this.filterTags.addAll(Arrays.asList(filterTags));
    }

    /**
     * Copies under the lock so callers can recurse into sub-groups without holding childItems
     * locked.
     */
    private List<MissionGroupListItem> snapshotChildren() {
        synchronized (childItems) {
            return new ArrayList<>(childItems);
        }
    }

    /**
     * Walks every entry in the subtree. FileContent data is taken as is. For MapItemContent, each
     * feed file is matched either by UID against the folder's UID set or by local file against the
     * list from com.galdetix.android.util.g.b. Collecting into a HashSet drops a file reached
     * twice, so entryCount counts distinct files.
     */
    private void updateFeedEntries() {
        Set<com.galdetix.android.missionapi.model.json.FileContent> entries = new HashSet<>();
        List<com.galdetix.android.hierarchy.d> children = collectAllItems();
        List<com.galdetix.android.missionapi.model.json.FileContent> feedItems = feed.getFiles();
        for (com.galdetix.android.hierarchy.d item : children) {
            if (!(item instanceof FeedListItem3))
                continue;
            ChangeData changeData = ((FeedListItem3) item).getDataItem();
            if (changeData == null)
                continue;
            if (changeData instanceof com.galdetix.android.missionapi.model.json.FileContent) {
                entries.add((com.galdetix.android.missionapi.model.json.FileContent) changeData);
            } else if (changeData instanceof com.galdetix.android.missionapi.model.json.MapItemContent) {
                com.galdetix.android.missionapi.model.json.MapItemContent folder = (com.galdetix.android.missionapi.model.json.MapItemContent) changeData;
                List<File> folderContents = com.galdetix.android.util.g
                        .b(folder.getUid());
                Set<String> uids = folder.P();
                for (com.galdetix.android.missionapi.model.json.FileContent feedItem : feedItems) {
                    File feedFile = feedItem.getLocalFile();
                    if (uids.contains(feedItem.getUid())) {
                        // Each match is removed from the set or list it matched, so it is not
                        // matched again for this folder.
                        uids.remove(feedItem.getUid());
                        entries.add(feedItem);
                    } else if (feedFile != null && folderContents.contains(feedFile)) {
                        folderContents.remove(feedFile);
                        entries.add(feedItem);
                    }
                }
            }
        }

        // Swaps the contents under the lock so getFeedEntries copies see either the old list or
        // the new one.
        synchronized (feedEntries) {
            feedEntries.clear();
            feedEntries.addAll(entries);
        }
        entryCount = entries.size();
    }

    private void doRefresh(boolean immediate) {
        // A background refresh is skipped with a warning while the parent is refreshing; an
        // immediate one always proceeds.
        if (!immediate && context.isRefreshing()) {
            Log.w(LOG_TAG,
                    getTitle() + " skipping refreshImpl(" + immediate
                            + ")");
            return;
        }

        long startMS = SystemClock.elapsedRealtime();

        // Apply new filter setting and collect data
        List<com.galdetix.android.hierarchy.d> children = new ArrayList<>();
        // Each sub-group gets the current filter and listener, which starts its own refresh.
        // Sub-groups are added without a filter check.
        for (MissionGroupListItem child : snapshotChildren()) {
            child.applyFilter(super.filter, super.listener);
            children.add(child);
        }
        boolean missionOnly = FeedRefresh
                .isMissionItem(super.filter);
        for (com.galdetix.android.hierarchy.d item : snapshotExtraItems()) {
            if (!passesFilter(item))
                continue;
            // For a mission-only filter, only extra entries that are instances of gd or
            // com.galdetix.android.maps.z are kept.
            if (!missionOnly || item instanceof gd
                    || item instanceof com.galdetix.android.maps.z)
                children.add(item);
        }
        // Totals build up in locals and are copied to the fields only after the loop, so readers
        // never see half-summed values.
        boolean hasFilteredAction = false;
        int childCount = 0, unreadCount = 0;
        long latestTimestamp = 0;
        Drawable latestIcon = null;
        for (com.galdetix.android.hierarchy.d item : children) {
            if (!hasFilteredAction
                    && item.getAction(fo.class) != null
                    || item.getAction(fp.class) != null)
                hasFilteredAction = true;
            // Counts are summed only for a subscribed feed. For example, two downloadable children
            // reporting 3 and 4 give pendingCount 7; for an unsubscribed feed it stays 0.
            if (feed.isSubscribed()
                    && item instanceof CanDownloadAction)
                childCount += ((CanDownloadAction) item)
                        .getChildCount2();
            if (feed.isSubscribed() && item instanceof Unread)
                unreadCount += ((Unread) item).getUnreadCount();
            if (item instanceof FeedListItem3) {
                FeedListItem3 feedItem = (FeedListItem3) item;
                long ts = feedItem.getTimestamp();
                // The icon comes from the entry with the strictly greatest timestamp. If that
                // entry has none, the icon from an earlier newest entry is kept: timestamps 5
                // (icon A) then 9 (no icon) give 9 and A.
                if (ts > latestTimestamp) {
                    latestTimestamp = ts;
                    ChangeData content = feedItem.getDataItem();
                    if (content != null) {
                        Drawable icon = content.getIconDrawable();
                        if (icon != null)
                            latestIcon = icon;
                    }
                }
            }
        }
        // The list is sorted before updateChildren publishes it.
        sortItems(children);
        this.hasFilteredAction = hasFilteredAction;
        this.pendingCount = childCount;
        this.unreadCount = unreadCount;
        this.cachedDescendantCount = -1; // Reset descendant cache
        this.sizeText = TimeUtils.formatTime(latestTimestamp);
        this.lastUpdated = latestTimestamp;
        this.dateText = DataSyncUtils.formatTimestamp(latestTimestamp);
        this.itemIcon = latestIcon;
        updateFeedEntries();
        updateChildren(children);
        long elapsedMS = SystemClock.elapsedRealtime() - startMS;

        Log.d(LOG_TAG, "running refresh: " + immediate + " for: "
                + title + " took: " + elapsedMS + "ms");
    }

    void applyFilter(com.galdetix.android.hierarchy.c filter, BaseAdapter listener) {
        applyFilterWithSort(filter, listener, null);
    }

    /**
     * Stores filter and listener on the superclass fields, then calls a() on refreshTask, whose
     * runnable calls doRefresh(true). A null sortClass keeps the current sort.
     */
    void applyFilterWithSort(com.galdetix.android.hierarchy.c filter, BaseAdapter listener,
            Class<?> sortClass) {
        super.filter = filter;
        super.listener = listener;
        selectSort(sortClass);
        refreshTask.a();
    }

    /**
     * The gallery button shows only while pendingCount is below entryCount. For example, 5 entries
     * with 2 pending shows it; 5 pending hides it. The view is touched only when its visibility
     * changes.
     */
    protected void updateButtonVisibility() {
        if (galleryButton != null) {
            final int max = entryCount, from = getChildCount2();
            int visibility = from < max ? View.VISIBLE : View.GONE;
            if (galleryButton.getVisibility() != visibility) {
                galleryButton.setVisibility(visibility);
            }
        }
    }

    @Override
    public boolean download() {
        // Returns true when FeedListItem.downloadContent gives back a non-empty result for the
        // collected children.
        return !FileSystemUtils.isEmpty(
                FeedListItem.downloadContent(feed, getChildren2()));
    }

    @Override
    public List<CanDownloadAction> getChildren2() {
        // Flattens the subtree: every entry exposing CanDownloadAction adds its own getChildren2
        // list.
        List<CanDownloadAction> ret = new ArrayList<>();
        for (com.galdetix.android.hierarchy.d item : collectAllItems()) {
            CanDownloadAction dl = item.getAction(
                    CanDownloadAction.class);
            if (dl != null)
                ret.addAll(dl.getChildren2());
        }
        return ret;
    }

    /**
     * Rules for routing an entry: sub-groups are always accepted here. Other entries must be
     * FeedListItem3 with a non-null source starting with one of the tags, or there must be no
     * tags; tags {"map"} accept source "mapitem".
     */
    public boolean addItem(com.galdetix.android.hierarchy.d item) {
        // Always add sub-groups to the sub-group list
        if (item instanceof MissionGroupListItem) {
            synchronized (childItems) {
                childItems.add((MissionGroupListItem) item);
                return true;
            }
        }

        if (!(item instanceof FeedListItem3))
            return false;
        String source = ((FeedListItem3) item).getSource();
        if (source == null)
            return false;

        // Filter item by source prefix
        boolean pass = filterTags.isEmpty();
        for (String tag : filterTags) {
            if (source.startsWith(tag)) {
                pass = true;
                break;
            }
        }
        if (!pass)
            return false;

        // Pass the item on to the first sub-group that accepts it
        List<MissionGroupListItem> children = snapshotChildren();
        // When sub-groups exist, the first one that accepts the entry takes it. If none accepts
        // it, it is rejected rather than kept here.
        if (!children.isEmpty()) {
            for (MissionGroupListItem child : children) {
                if (child.addItem(item))
                    return true;
            }
            return false;
        }

        // No sub-groups, so the item is kept here
        synchronized (extraItems) {
            extraItems.add(item);
            return true;
        }
    }

    public boolean addItems(List<com.galdetix.android.hierarchy.d> items,
            boolean applyFilter) {
        // A null or empty list counts as success.
        if (FileSystemUtils.isEmpty(items))
            return true;
        if (applyFilter) {
            // Every item is tried, but the result is true only if all were accepted.
            boolean ret = true;
            for (com.galdetix.android.hierarchy.d item : items)
                ret &= addItem(item);
            return ret;
        } else {
            // Without filtering, items skip the tags and the sub-groups and go straight into this
            // group's own list.
            synchronized (extraItems) {
                return extraItems.addAll(items);
            }
        }
    }

    void addFilterTag(String tag) {
        // Adds to the existing tags; unlike setFilterTags it does not clear them first.
        filterTags.add(tag);
    }

    @Override
    public boolean delete() {
        // Returns false when getChildActions(fh.class) finds nothing; otherwise true only if every
        // child's delete returned true.
        List<fh> children = getChildActions(fh.class);
        boolean ret = !children.isEmpty();
        for (fh child : children)
            ret &= child.delete();
        return ret;
    }

    @Override
    public void dispose() {
        // Do nothing
    }

    protected void disposeChildren() {
        // Clears only the superclass children list; childItems and extraItems stay.
        synchronized (super.children) {
            super.children.clear();
        }
    }

    /**
     * Acts only while unreadCount is above 0 and zeroes it first. The feed is notified and
     * DataSyncUtils.stopDataSyncTool runs only when FeedListItem.markUnread reports more than 0;
     * opening the group calls this through a(adapter, refresh).
     */
    void markAsRead() {
        if (unreadCount > 0) {
            unreadCount = 0;
            int n = FeedListItem.markUnread(feed, getChildren());
            if (n > 0) {
                feed.notifyUpdate();
                DataSyncUtils.stopDataSyncTool();
                Log.d(LOG_TAG,
                        getTitle() + " marked " + n + " as unread");
            }
        }
    }

    /**
     * Recurses into sub-groups. The sub-groups themselves stay and only held entries are removed.
     */
    void clearItems(boolean dispose) {
        synchronized (extraItems) {
            if (dispose)
                disposeItems(extraItems);
            extraItems.clear();
        }
        for (MissionGroupListItem child : snapshotChildren())
            child.clearItems(dispose);
    }

    @Override
    public Set<com.galdetix.android.hierarchy.d> find(String uid) {
        // FeedListItem.collectMatches fills a map, so entries stored under the same key appear
        // once in the returned set.
        Map<String, com.galdetix.android.hierarchy.d> allItems = new HashMap<>();
        FeedListItem.collectMatches(uid, getChildren(), allItems);
        return new HashSet<>(allItems.values());
    }

    void clearChildItems() {
        // Removes sub-groups only; entries held in extraItems stay.
        synchronized (childItems) {
            childItems.clear();
        }
    }

    @Override
    public <T extends fd> T getAction(Class<T> action) {
        final Class<fo> apc = fo.class;
        final Class<fp> aic = fp.class;
        // fo and fp are withheld unless the last refresh found a child that offers one.
        if ((action.equals(apc) || action.equals(aic))
                && !hasFilteredAction)
            return null;
        if (action.equals(CanDownloadAction.class) && pendingCount < 0)
            return null;
        return super.getAction(action);
    }

    @Override
    public String getAssociationKey() {
        return "datasyncPreference";
    }

    /**
     * Direct child count plus the cached sum of their descendant counts. For example, 3 children
     * with 2, 0 and 1 descendants give 3 + 3 = 6. The cache lasts until the next doRefresh.
     */
    @Override
    public int getDescendantCount() {
        List<com.galdetix.android.hierarchy.d> children = getChildren();
        if (cachedDescendantCount == -1) {
            int count = 0;
            for (com.galdetix.android.hierarchy.d child : children)
                count += child.getDescendantCount();
            cachedDescendantCount = count;
        }
        return children.size() + cachedDescendantCount;
    }

    @Override
    public String getDescription() {
        int count = getChildCount(), descCount = getDescendantCount();
        // For example, count 3 and descendant count 6 give "3 Items (6 including sub-Items)", then
        // the date on a new line. The builder is never empty, so the newline is always added.
        StringBuilder sb = new StringBuilder(count + " Item");
        if (count != 1)
            sb.append("s");
        if (descCount > count) {
            sb.append(" (").append(descCount)
                    .append(" including sub-Items)");
        }
        if (!FileSystemUtils.isEmpty(dateText)) {
            if (sb.length() > 0)
                sb.append("\n");
            sb.append(dateText);
        } else if (!FileSystemUtils.isEmpty(sizeText)) {
            sb.append("\n").append(sizeText);
        }
        return sb.toString();
    }

    @Override
    public View getExtraView(View v, ViewGroup parent) {
        ItemViewHolder holder = ItemViewHolder.create(v, parent, this);
        int unreadCount = getUnreadCount();
        int childCount = getChildCount2();
        // The pending-count badge takes priority; the unread badge appears only when pendingCount
        // is 0.
        if (childCount > 0) {
            holder.sizeBadge.setCount(childCount);
            holder.sizeView.setImageDrawable(holder.sizeBadge);
            holder.sizeView.setVisibility(View.VISIBLE);
        } else if (unreadCount > 0) {
            holder.unreadBadge.setCount(unreadCount);
            holder.unreadView.setImageDrawable(holder.unreadBadge);
            holder.unreadView.setVisibility(View.VISIBLE);
        }
        return holder.rootView;
    }

    @Override
    public View getFooterView() {
        return context.getFooterView();
    }

    @Override
    public View getHeaderView() {
        // Reuses the shared mission header from uiHelper. Add, gallery and hierarchy-toggle clicks
        // all come back to onClick here.
        View v = uiHelper.getMissionHeaderView();

        View addView = v.findViewById(R.id.add_item);
        addView.setVisibility(View.VISIBLE);
        addView.setOnClickListener(this);

        if (galleryButton == null)
            galleryButton = v.findViewById(R.id.view_gallery);
        galleryButton.setOnClickListener(this);
        updateButtonVisibility();

        View viewToggle = v.findViewById(R.id.view_hierarchy);
        viewToggle.setSelected(context.isHierarchyEnabled());
        viewToggle.setVisibility(View.VISIBLE);
        viewToggle.setOnClickListener(this);

        // Hide the feed resync button
        v.findViewById(R.id.mission_resync).setVisibility(View.GONE);

        // Hide the chat button
        v.findViewById(R.id.view_chat).setVisibility(View.GONE);
        return v;
    }

    @Override
    public Drawable getIconDrawable() {
        // A constructor icon takes priority over the icon of the newest child.
        return fallbackIcon != null ? fallbackIcon : itemIcon;
    }

    @Override
    public List<com.galdetix.android.hierarchy.d.b> getSorts() {
        // UnreadFirstSort is offered only while something is unread. Because selectSort searches
        // this list, it cannot be selected otherwise.
        List<com.galdetix.android.hierarchy.d.b> sorts = new ArrayList<>();
        sorts.add(new SortedHierarchyList());
        sorts.addAll(super.getSorts());
        if (getUnreadCount() > 0)
            sorts.add(new UnreadFirstSort());
        return sorts;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getUnreadCount() {
        return this.unreadCount;
    }

    @Override
    public Object getUserObject() {
        return null;
    }

    @Override
    public boolean hideIfEmpty() {
        return true;
    }

    @Override
    public boolean isMultiSelectSupported() {
        return false;
    }

    List<com.galdetix.android.hierarchy.d> collectAllItems() {
        // Depth-first: this group's own entries first, then each sub-group's in order. The result
        // is a fresh list the caller may change.
        List<com.galdetix.android.hierarchy.d> ret = snapshotExtraItems();
        for (MissionGroupListItem child : snapshotChildren())
            ret.addAll(child.collectAllItems());
        return ret;
    }

    protected List<com.galdetix.android.missionapi.model.json.FileContent> getFeedEntries() {
        synchronized (feedEntries) {
            return new ArrayList<>(feedEntries);
        }
    }

    protected boolean passesFilter(com.galdetix.android.hierarchy.d item) {
        // A null entry never passes; a null filter accepts every non-null entry.
        return item != null && (super.filter == null
                || super.filter.accept(item));
    }

    @Override
    public long getSize() {
        return lastUpdated;
    }

    public Feed getFeed() {
        return feed;
    }

    MissionGroupListItem findItemByIndex(int index) {
        // The index is a string resource id, resolved to the localized title to search for.
        return findItemByTitle(DataSyncUtils.getLocalizedString(index));
    }

    /**
     * Depth-first; a child's own title is checked before its descendants, and the first match
     * wins. Returns null when nothing matches.
     */
    MissionGroupListItem findItemByTitle(String title) {
        for (MissionGroupListItem child : snapshotChildren()) {
            if (child.getTitle().equals(title))
                return child;
            MissionGroupListItem ret = child.findItemByTitle(title);
            if (ret != null)
                return ret;
        }
        return null;
    }

    int getChildItemCount() {
        // Counts direct sub-groups only, read without taking the lock.
        return childItems.size();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.download) {
            download();
            return;
        } else if (id == R.id.view_unread) {
            com.galdetix.android.hierarchy.b hl = context.getHierarchyListener();
            // The unread-first sort is applied only when hl.c(this, false) returns a non-empty
            // result; any other id goes to the parent's onClick.
            if (hl != null && !FileSystemUtils.isEmpty(hl.c(this, false)))
                hl.a(UnreadFirstSort.class);
            return;
        }
        context.onClick(v);
    }

    @Override
    public String getSizeText() {
        return sizeText;
    }

    protected List<com.galdetix.android.hierarchy.d> snapshotExtraItems() {
        synchronized (extraItems) {
            return new ArrayList<>(extraItems);
        }
    }

    @Override
    public com.galdetix.android.hierarchy.c refresh(com.galdetix.android.hierarchy.c filter) {
        // Remembers filter.sort for sortItems; a null filter keeps the previous sortType.
        if (filter != null)
            sortType = filter.sort;
        return super.refresh(filter);
    }

    @Override
    protected void refreshImpl() {
        // Routes through backgroundRefreshTask, so this refresh is skipped while the parent is
        // refreshing.
        backgroundRefreshTask.a();
    }

    @Override
    public int getChildCount2() {
        // Returns the download total from the last refresh, not a live count.
        return this.pendingCount;
    }

    @Override
    public boolean setVisible(boolean visible) {
        // Same result rule as delete: false with no children, otherwise true only if all of them
        // succeed.
        List<fo> children = getChildActions(fo.class);
        boolean ret = !children.isEmpty();
        for (fo child : children)
            ret &= child.setVisible(visible);
        return ret;
    }

    @Override
    public void sortItems(List<com.galdetix.android.hierarchy.d> items) {
        // Picks the ordering by sortType's subtype: d.a sorts the list itself, d.c uses comparator
        // b.t, and any other subtype is cast to d.e for a distance comparator. super.sortItems
        // runs afterward in every case.
        if (sortType != null) {
            if (sortType instanceof com.galdetix.android.hierarchy.d.a)
                ((com.galdetix.android.hierarchy.d.a) sortType).a(items);
            else if (sortType instanceof com.galdetix.android.hierarchy.d.c)
                Collections.sort(items, com.galdetix.android.hierarchy.b.t);
            else
                Collections.sort(items, new com.galdetix.android.hierarchy.b.DistanceComparator(
                        (com.galdetix.android.hierarchy.d.e) sortType));
        }
        super.sortItems(items);
    }

    int getLevel() {
        return this.depth;
    }

    boolean isEmpty2() {
        // True when no entries are held anywhere in the subtree; empty sub-groups alone still
        // count as empty.
        return collectAllItems().isEmpty();
    }

    protected void replaceExtraItems(List<com.galdetix.android.hierarchy.d> items) {
        // Replaced under the lock so snapshots see either the old contents or the new.
        synchronized (extraItems) {
            extraItems.clear();
            extraItems.addAll(items);
        }
    }

    void setLevel(int level) {
        this.depth = level;
    }

    void selectSort(Class<?> sortClass) {
        // A null class, or one matching no offered sort, keeps the current sortType.
        if (sortClass == null)
            return;
        for (com.galdetix.android.hierarchy.d.b s : getSorts()) {
            if (s.getClass().equals(sortClass)) {
                sortType = s;
                break;
            }
        }
    }

    @Override
    public boolean a(com.galdetix.android.hierarchy.b adapter) {
        return false;
    }

    @Override
    public boolean c(com.galdetix.android.hierarchy.b adapter, boolean success) {
        return false;
    }

    @Override
    public boolean a(com.galdetix.android.hierarchy.b adapter, boolean refresh) {
        // Opening the group marks its entries read.
        markAsRead();
        return false;
    }

    @Override
    public void b(com.galdetix.android.hierarchy.b adapter, boolean success) {
        // Do nothing
    }
}
