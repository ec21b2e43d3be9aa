/*
 * Shows one feed as a node in a hierarchy list. It turns the feed's contents into child items and
 * sorts them into typed groups (map items, files, images, other), then adds a change summary, a
 * pending-content overlay, a gallery and an optional recent-activity entry, and it renders the
 * feed's own row with badges and download progress. refreshImpl builds the children and calls
 * rebuildGroups, which in turn calls populateChanges under the groups lock. Server callbacks
 * refresh the view when the feed uid matches and remove entries from the pending-tag set, while
 * onRequestComplete adds them. The tag set and pendingCount together drive the download
 * notification and the progress description. registerListeners must run before the summary, the
 * gallery and the sync-manager callbacks exist, and disposeItem undoes it.
 */
package talvator.datasync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import atak.core.er;
import atak.core.fd;
import atak.core.fj;
import atak.core.fl;
import atak.core.fm;
import atak.core.fo;
import atak.core.fp;
import atak.core.fz;

import com.galdetix.android.datasync.overlay.pending.FeedPendingDialog;
import com.galdetix.android.datasync.overlay.pending.FeedPendingHeaderItem;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.dropdown.DropDownReceiver;
import com.galdetix.android.http.rest.request.GetCotHistoryRequest;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ak;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ar;
import com.galdetix.android.missionapi.interfaces.Unread;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.net.http.delete.DeleteExternalDataRequest;
import com.galdetix.android.missionapi.net.http.delete.DeleteFeedFilesRequest;
import com.galdetix.android.missionapi.net.http.delete.DeleteFeedItemsRequest;
import com.galdetix.android.missionapi.net.http.delete.DeleteFeedLogsRequest;
import com.galdetix.android.missionapi.net.http.delete.DeleteFeedRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedAttachmentRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedCotRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedFileRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedLogsRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedSubsRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedsListRequest;
import com.galdetix.android.missionapi.net.http.put.PutExternalDataRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedFilesMetadataRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedFilesRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedItemsRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedKeywordsRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedLogsRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedSubscriptionRequest;
import com.galdetix.android.util.af;
import com.galdetix.android.util.aj;
import com.galdetix.coremap.concurrent.NamedThreadFactory;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.locale.LocaleUtil;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.time.CoordinatedTime;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hierarchy list item for a single feed.
 * Builds the grouped children of the feed and renders the feed row.
 */
public class FeedListItem
        extends fz
        implements fm,
        CanDownloadAction,
        fl,
        fp,
        Unread,
        LastChangeInfo,
        View.OnClickListener,
        View.OnFocusChangeListener,
        FeedCotListener,
        FeedRequestListener,
        MissionChangeListener,
        FeedLogsCallback,
        FileListener,
        ExternalDataHandler,
        FeedSubscriptionApi,
        FeedRequestCallback,
        com.galdetix.android.hierarchy.f,
        com.galdetix.android.hashtags.a,
        fj {

    /**
     * Used as the tag for log output and also as the prefix of the name of the shared row-refresh
     * thread below.
     */
    private static final String LOG_TAG = "FeedHierarchyListItem";

    /**
     * Preference key for the grouped view. isHierarchyEnabled reads it with a default of false,
     * and the view_hierarchy button flips it and then rebuilds the children.
     */
    private static final String DISPLAY_HIERARCHY_PREF = "datasync_display_mission_hierarchy";
    /**
     * Wildcard pending tag for a CoT request that has no white list. While it is pending it counts
     * as feed.v() downloads instead of one: tryAddPending adds v() to pendingCount, and
     * getPendingDownloadCount adds v() - 1 to the tag count.
     */
    private static final String ALL_COT_FILTER = "cot/*";

    private final MapView mapView;
    /**
     * Context of the map view. It is used for system services, for the pending intent and, in
     * updateChatButton, as an Activity. The separate context field is used for string resources
     * and dialogs.
     */
    private final Context viewContext;
    private final Context context;
    private final FeedRefresh host;
    private final Feed feed;
    /**
     * One state object shared by every row this item renders. The background refresh writes it and
     * applyRowState reads it on the main thread, so two rows bound at once show the values of
     * whichever refresh ran last.
     */
    private final RowState displayState = new RowState();
    /**
     * Its count drives hasPendingItems, which decides whether requestFullSync shows the pending
     * view. It is separate from the pendingTags set used for download progress.
     */
    private final PendingTransferManager pendingTracker;

    // UI attributes
    private ImageButton hierarchyButton;
    private ImageButton galleryButton;
    private ImageButton chatButton;

    // Gallery view
    private GalleryListItem galleryItem;

    // Feed changes and pending content
    private MissionLogListItem summaryItem;
    /**
     * Created lazily on the first refresh of a downloaded feed and added as a child on every
     * refresh afterwards. onFeedRowsChanged opens it when the timeline view is off.
     */
    private FeedPendingHeaderItem pendingOverlay;
    /**
     * Set by requestSync and consumed once by onFeedFetched. When the feed metadata arrives, its
     * whole content is downloaded a single time.
     */
    private boolean pendingRebase;

    // Download notifications
    private NotificationBuilder downloadNotification;
    private NotificationManager notificationManager;
    /**
     * Derived from the feed uid in the constructor, so every update and the cancel for this feed
     * target the same notification slot.
     */
    private final int notificationId;

    // Input listeners
    private boolean hashtagsRegistered;

    // Main groups
    private MissionGroupListItem cotGroup;
    private MissionGroupListItem fileGroup;
    private MissionGroupListItem otherGroup;

    // Download state
    private final Set<String> pendingTags = new HashSet<>();
    /**
     * Downloads queued since the last reset. It grows in tryAddPending and returns to zero when
     * the notification reports completion or cancelDownloads runs. Subtracting the live pending
     * count gives the number already done: pendingCount 10 with 4 still pending shows 6
     * downloaded.
     */
    private int pendingCount = 0;

    // True when any child provides a visibility action
    private boolean hideActions = false;
    /**
     * completedCount and totalCount are set by refreshImpl or computeCounts, and getChildCount2
     * reports the difference between them.
     */
    private int completedCount = 0;
    private int totalCount = 0;

    /**
     * Counts overlapping entries into refreshImpl. Only the first caller builds the children, and
     * any later entry makes it run one more refresh when it finishes.
     */
    private int refreshDepth = 0;
    private boolean hasUnread = false;
    /**
     * Set by getHeaderView when the feed has unreads. The next fetchRow then marks the children
     * read and clears this flag.
     */
    private boolean unreadMarked = false;
    /**
     * Stays true until a refresh of a downloaded feed produces children. isChildSupported returns
     * its inverse.
     */
    private boolean emptyList = true;
    /**
     * The four top-level typed groups, created once by rebuildGroups. The list also serves as the
     * lock for rebuilding.
     */
    private final List<MissionGroupListItem> groups = new ArrayList<>();
    /**
     * Change groups keyed by content uid, filled in populateChanges. The groups are kept across
     * calls and only have their items cleared. A change without a data item is stored under a null
     * key, which HashMap accepts.
     */
    private final Map<String, MissionGroupListItem> groupsByKey = new HashMap<>();

    /**
     * Keeps the feed and host for later callbacks and creates the transfer tracker bound to this
     * item. The notification id is fixed here from the feed uid, so it never changes for the life
     * of the item.
     */
    FeedListItem(MapView mapView, Context context, FeedRefresh host,
                 Feed feed) {
        this.mapView = mapView;
        this.viewContext = mapView.getContext();
        this.context = context;
        this.host = host;
        this.feed = feed;
        this.pendingTracker = new PendingTransferManager(context,
                this);
        this.pendingRebase = false;
        this.asyncRefresh = true;
        this.notificationId = DataSyncUtils.getRequestCode(
                feed.getUid());
    }

    /**
     * Builds the notification manager and builder on first use. The builder is ongoing and opens
     * the manage view for this feed uid. The pending-intent request code comes from the current
     * time in milliseconds, cast to int. Callers hold the pendingTags lock.
     */
    @SuppressLint("NotificationPermission")
    private void updateDownloadNotification() {
        if (this.notificationManager == null) {
            this.notificationManager = (NotificationManager) viewContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            this.downloadNotification = new NotificationBuilder(mapView, context);
            this.downloadNotification.setOngoing(true);
            Intent i = DataSyncUtils.getManageIntent(true, getUID());
            PendingIntent pi = PendingIntent.getActivity(viewContext,
                    (int) System.currentTimeMillis(), i,
                    aj
                            .a(
                                    Intent.FLAG_ACTIVITY_NEW_TASK));
            this.downloadNotification.setContentIntent(pi);
        }

        long when = new CoordinatedTime().getMilliseconds();
        int pending = getPendingDownloadCount();
        // Still downloading: progress is done versus total. For example, pendingCount 8 with 3
        // pending gives downloadCount 5, so the text shows 5 and the bar shows 5 of 8.
        if (pending > 0) {
            int downloadCount = this.pendingCount - pending;
            final String title = context
                    .getString(R.string.mn_downloading_content_by_name,
                            feed.name);
            final String content = context.getString(
                    R.string.mn_downloading_content_msg, downloadCount);
            this.downloadNotification.setContentText(content);
            this.downloadNotification.setSmallIcon(af.a.c.a());
            this.downloadNotification.setContentTitle(title);
            this.downloadNotification.setTicker(title);
            this.downloadNotification
                    .setProgress(downloadCount, this.pendingCount);
            this.downloadNotification.setWhen(when);
            this.notificationManager.notify(this.notificationId,
                    this.downloadNotification.build());
        } else {
            // Nothing is pending any more: a finished message reports the batch size, and
            // pendingCount is reset so the next batch counts from zero.
            Log.d(LOG_TAG, "notifyDownload finished: " + feed.toString());
            final String title = context.getString(
                    R.string.mn_download_finished, feed.name);
            final String content = context.getString(
                    R.string.mn_download_finished_msg, this.pendingCount);
            MessageSender.sendNotification(feed.uid,
                    title, content);
            this.pendingCount = 0;
        }
    }

    /**
     * Shared guard for the server callbacks. It ignores them once the item is disposed, when the
     * feed is null, or when the feed's uid differs from this item's. Otherwise it logs the action
     * name and refreshes the view.
     */
    private void refreshIfMatches(Feed f, String action) {
        if (this.disposed || f == null
                || !f.uid
                .equals(getUID()))
            return;
        Log.d(LOG_TAG, action + ": " + f);
        refreshFeedView();
    }

    /**
     * Uses the transfer tracker's count, not the pendingTags set that drives the notification.
     */
    private boolean hasPendingItems() {
        return this.pendingTracker.getPendingCount() > 0;
    }

    /**
     * Used to rebuild the typed groups for legacy support
     *
     * @param result Mutable result output
     */
    private void rebuildGroups(List<com.galdetix.android.hierarchy.d> result) {
        synchronized (this.groups) {
            // Only create groups once
            boolean firstRun = this.groups.isEmpty();
            if (firstRun) {
                this.cotGroup = createGroupForResource(R.string.map_items,
                        DataSyncUtils.getMapResourceUri(R.drawable.dashboard_map_items), "cot/");
                this.fileGroup = createGroupForResource(R.string.files,
                        "asset://icons/details.png", "file/");
                MissionGroupListItem images = createGroupForResource(
                        R.string.images,
                        "asset://icons/camera.png", "image/");
                // The other group gets no filter prefixes. The first pass below skips it, so it
                // only receives leftovers.
                this.otherGroup = createGroupForResource(R.string.other,
                        null);
                this.groups.add(this.cotGroup);
                this.groups.add(this.fileGroup);
                this.groups.add(images);
                this.groups.add(this.otherGroup);
            }

            // Read once per rebuild, so the whole pass uses one consistent setting even if the
            // preference changes meanwhile.
            boolean hierarchyEnabled = isHierarchyEnabled();

            // Add CoT sub-groups
            if (hierarchyEnabled && this.cotGroup.getChildItemCount() == 0) {
                MissionGroupListItem markers = createGroupForResource(R.string.markers,
                        "asset://icons/affiliations.png");
                markers.addItem(createGroupForResource(R.string.friendly,
                        "asset://icons/friendly.png", "cot/a-f"));
                markers.addItem(createGroupForResource(R.string.hostile,
                        "asset://icons/target.png", "cot/a-h", "cot/a-j",
                        "cot/a-k"));
                markers.addItem(createGroupForResource(R.string.neutral,
                        "asset://icons/neutral.png", "cot/a-n"));
                markers.addItem(createGroupForResource(R.string.unknown,
                        "asset://icons/unknown.png", "cot/a-u"));
                markers.addItem(createGroupForResource(R.string.spot_map,
                        "asset://icons/reference_point.png", "cot/b-m-p-s-m"));
                markers.addItem(createGroup(viewContext
                                .getString(com.galdetix.app.m.o.mission),
                        null, "cot/b-m-p-s-p-loc", "cot/b-m-p-s-p-op"));
                markers.addItem(createGroupForResource(R.string.airspace,
                        null, "cot/b-m-p-c-ip", "cot/b-m-p-c-cp"));
                markers.addItem(createGroupForResource(R.string.vehicles,
                        "asset://icons/aircraft.png", "cot/u-d-v", "cot/u-d-v-m"));
                markers.addItem(createGroupForResource(R.string.quick_pics,
                        "asset://icons/camera.png", "cot/b-i-x-i"));

                MissionGroupListItem shapes = createGroupForResource(R.string.shapes,
                        DataSyncUtils.getMapResourceUri(com.galdetix.app.m.h.ic_menu_drawing),
                        "cot/u-d", "cot/shape_marker");

                MissionGroupListItem routes = createGroupForResource(R.string.navigation,
                        "asset://icons/green_flag.png", "cot/b-m-");
                routes.addItem(createGroupForResource(R.string.routes,
                        DataSyncUtils.getMapResourceUri(com.galdetix.app.m.h.ic_route), "cot/b-m-r"));
                routes.addItem(createGroupForResource(R.string.waypoints,
                        "asset://icons/green_flag.png", "cot/b-m-p-w-GOTO", "cot/b-m-p-c",
                        "cot/b-m-p-i"));
                routes.addItem(createGroupForResource(R.string.track_history,
                        "asset://icons/track.png", "cot/b-m-t-h"));

                this.cotGroup.addItem(markers);
                this.cotGroup.addItem(shapes);
                this.cotGroup.addItem(routes);
                this.cotGroup.addItem(createGroupForResource(R.string.other, null,
                        "cot/unknown"));
            }

            // Add file sub-groups
            if (hierarchyEnabled && this.fileGroup.getChildItemCount() == 0) {
                this.fileGroup.addItem(createGroupForResource(R.string.audio,
                        "asset://icons/audio.png", "file/wav", "file/mp3",
                        "file/ogg", "file/mid", "file/midi", "file/ogg"));
                this.fileGroup.addItem(createGroupForResource(R.string.grgs,
                        DataSyncUtils.getMapResourceUri(com.galdetix.app.m.h.ic_overlay_gridlines), "file/grg"));
                this.fileGroup
                        .addItem(createGroupForResource(
                                R.string.file_overlays, null, "file/kml",
                                "file/kmz", "file/shp", "file/shpz",
                                "file/gpx", "file/drw", "file/lpt"));
                this.fileGroup
                        .addItem(createGroupForResource(
                                R.string.videos,
                                DataSyncUtils.getMapResourceUri(R.drawable.ic_video_alias),
                                "file/mpg", "file/avi", "file/mp4",
                                "file/wmv", "file/mov", "file/webm",
                                "file/video-alias"));
                this.fileGroup.addItem(createGroupForResource(R.string.other,
                        null,
                        "file/unknown"));
            }

            // Clear groups and move out of "other" group
            for (MissionGroupListItem grp : this.groups) {
                if (!hierarchyEnabled)
                    grp.clearChildItems();
                grp.clearItems(false);
                for (int i = 0; i < result.size(); i++) {
                    if (grp != this.otherGroup && grp.addItem(result.get(i))) {
                        result.remove(i);
                        i--;
                    }
                }
            }

            // Organize markers into CoT groups
            MissionGroupListItem mapGroup = this.cotGroup
                    .findItemByIndex(R.string.markers);
            // A second pass for items the prefix filters did not take. They are placed by their
            // map group, external file source or external data tool, and get a new group titled
            // after that when none exists yet.
            for (int i = 0; i < result.size(); i++) {
                com.galdetix.android.hierarchy.d child = result.get(i);
                if (!(child instanceof FeedListItem3))
                    continue;
                MissionGroupListItem items = null;
                // Map item
                FeedListItem3 item = (FeedListItem3) child;
                if (item instanceof FeedCoTHierarchyListItem) {
                    am mi = ((FeedCoTHierarchyListItem) item)
                            .getMapItem();
                    if (mi == null)
                        continue;
                    // Starting at the item's group, steps with m() while the group's addToObjList
                    // meta is false (default true). This stops at the first group that is listed.
                    // Items whose chain ends in null stay for the other group.
                    ak grp = mi.getGroup();
                    while (grp != null
                            && !grp.getMetaBoolean("addToObjList", true))
                        grp = grp.m();
                    if (grp == null)
                        continue;
                    items = this.cotGroup.findItemByTitle(
                            grp.g());
                    if (items == null) {
                        items = createGroup(grp.g(),
                                grp.getMetaString("iconUri", null));
                        // The new group goes under markers only for an ar item for which util.b.c
                        // returns the item itself. Every other case goes directly under the CoT
                        // group.
                        if (mapGroup != null && mi instanceof ar
                                && com.galdetix.android.util.b.c(mi) == mi) {
                            mapGroup.addItem(items);
                        } else
                            this.cotGroup.addItem(items);
                    }
                }
                // External file
                else if (item instanceof ItemAction) {
                    // An item with an empty source is skipped here and later falls into the other
                    // group.
                    String file = ((ItemAction) item).getSource();
                    if (FileSystemUtils.isEmpty(file))
                        continue;
                    String label = context.getString(R.string.custom_files, file);
                    items = this.fileGroup.findItemByTitle(label);
                    if (items == null) {
                        items = createGroup(label, null);
                        this.fileGroup.addItem(items);
                    }
                } else if (item instanceof FeedExternalDataListItem) {
                    // A null tool name uses the generic external-data label, but the node uid is
                    // still built from the raw source string.
                    String source = ((FeedExternalDataListItem) item).getFeedItem().getToolName();
                    String label = source;
                    if (label == null)
                        label = context.getString(R.string.external_data);
                    items = this.fileGroup.findItemByTitle(label);
                    if (items == null) {
                        items = new ExternalDataNode(this, label,
                                "externaldata/" + source);
                        this.fileGroup.addItem(items);
                    }
                }
                // The group first learns the child's source as a filter tag. The child is removed
                // from result only if addItem accepts it.
                if (items != null) {
                    items.addFilterTag(((FeedListItem3) child).getSource());
                    if (items.addItem(child)) {
                        result.remove(i);
                        i--;
                    }
                }
            }

            // Move all other items to "other" group
            if (!result.isEmpty()) {
                for (com.galdetix.android.hierarchy.d child : result) {
                    this.otherGroup.addItem(child);
                }
            }

            // Levels follow list order, 0 to 3, so HIERARCHY_COMPARATOR keeps map items, files,
            // images and other in that order. The summary gets level 1000 in populateChanges and
            // sorts after all of them.
            int idx = 0;
            for (MissionGroupListItem group : this.groups) {
                group.setLevel(idx);
                group.applyFilter(this.filter, this.listener);
                idx++;
            }
            // From here on the caller sees only the four groups. refreshImpl appends the summary,
            // overlay and gallery after this returns.
            result.clear();
            result.addAll(this.groups);

            // Feed changes
            populateChanges();
        }
    }

    /**
     * Static helper used by download. Each passed item must be a FeedListItem3 whose data item is
     * file or map-item content, and those go to feed.d. The request list sent to the sync manager
     * is then feed.getContents(). Empty input or empty contents return a new empty list, and
     * otherwise the sync manager's list is returned as is.
     */
    public static List<ChangeData> downloadContent(final Feed feed,
                                                   final List<CanDownloadAction> downloads) {

        if (FileSystemUtils.isEmpty(downloads)) {
            Log.w(LOG_TAG, "No download items");
            return new ArrayList<>();
        }

        // Only items that explicitly implement CanDownloadAction
        for (CanDownloadAction can : downloads) {
            if (!(can instanceof FeedListItem3)) {
                Log.w(LOG_TAG, "Invalid download content");
                continue;
            }
            ChangeData u = ((FeedListItem3) can).getDataItem();
            if (!(u instanceof com.galdetix.android.missionapi.model.json.FileContent)
                    && !(u instanceof com.galdetix.android.missionapi.model.json.MapItemContent)) {
                Log.w(LOG_TAG, "Skipping Invalid download content");
                continue;
            }
            feed.d(u);
        }

        // Grab the UID's that we need to download
        List<ChangeData> requestList = feed.getContents();
        if (requestList.isEmpty()) {
            Log.w(LOG_TAG, "No download content");
            return new ArrayList<>();
        }

        List result = DataSyncUtils.getSyncManager()
                .downloadItems(feed, requestList, false, false);

        if (!FileSystemUtils.isEmpty(result))
            Log.d(LOG_TAG, "Download count: " + result);

        return result;
    }

    /**
     * Lowercases the search with the current locale and checks each child. Gallery items are
     * skipped, fm children are searched through their own find, and a child is added when its
     * title matches or when it is an e whose description matches. Results are keyed by uid, so an
     * item found twice is stored once, with the later put kept.
     */
    public static void collectMatches(String search, List<com.galdetix.android.hierarchy.d> items,
                                      Map<String, com.galdetix.android.hierarchy.d> results) {

        search = search.toLowerCase(LocaleUtil.getCurrent());

        for (com.galdetix.android.hierarchy.d child : items) {
            if (child instanceof GalleryListItem)
                continue;

            if (child instanceof fm) {
                Set<com.galdetix.android.hierarchy.d> matched = ((fm) child)
                        .find(search);
                for (com.galdetix.android.hierarchy.d item : matched)
                    results.put(item.getUID(), item);
            }
            if (TextUtils.containsText(child.getTitle(), search)
                    || (child instanceof com.galdetix.android.hierarchy.e)
                    && TextUtils.containsText(
                    ((com.galdetix.android.hierarchy.e) child)
                            .getDescription(),
                    search))
                results.put(child.getUID(), child);
        }
    }

    /**
     * Treats sync as the queue flag and never asks for continuous sync.
     */
    public boolean queueChanges(List<FeedChange> changes, boolean sync) {
        return downloadChanges(changes, sync,
                false);
    }

    /**
     * Returns false only for an empty change list. It always refreshes first. When queue is false
     * nothing is downloaded but the method still returns true. When queue is true, the fetch is
     * posted to the map view's thread.
     */
    public boolean downloadChanges(final List<FeedChange> changes,
                                   final boolean queue, final boolean continuousSync) {

        if (FileSystemUtils.isEmpty(changes))
            return false;

        refreshFeedView();

        if (queue) {
            Log.d(LOG_TAG, "Downloading changes: "
                    + changes.size());
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    fetchChanges(changes, continuousSync);
                }
            });
        }

        return true;
    }

    /**
     * Hands the changes to the sync manager for this feed. The result is only logged.
     */
    private void fetchChanges(List<FeedChange> changes, boolean continuousSync) {
        if (FileSystemUtils.isEmpty(changes))
            return;

        List result = DataSyncUtils.getSyncManager()
                .downloadFeedChanges(feed, changes, continuousSync);

        if (!FileSystemUtils.isEmpty(result))
            Log.d(LOG_TAG, "Download count: " + result);
    }

    @Override
    public void putExternalData(Feed f, PutExternalDataRequest r) {
        refreshIfMatches(f, "onPutExternalData");
    }

    /**
     * The delete callbacks refresh only when the deleted id list is non-empty.
     */
    @Override
    public void onDeleteFeedLogs(Feed f, DeleteFeedLogsRequest r,
                  List<String> logIds) {
        if (!FileSystemUtils.isEmpty(logIds))
            refreshIfMatches(f, "onDeleteLogs");
    }

    @Override
    public void onGetFeedLogs(Feed f, GetFeedLogsRequest r) {
        refreshIfMatches(f, "onGetLogs");
    }

    @Override
    public void onPutFeedLogs(Feed f, PutFeedLogsRequest r) {
        refreshIfMatches(f, "onPutLogs");
    }

    @Override
    public void onPutFeedFiles(Feed f, PutFeedFilesRequest request) {
        refreshIfMatches(f, "onPutFiles");
    }

    @Override
    public void onDeleteFeedFiles(Feed f, DeleteFeedFilesRequest r,
                  List<String> hashes) {
        if (!FileSystemUtils.isEmpty(hashes))
            refreshIfMatches(f, "onDeleteFiles");
    }

    /**
     * After the shared uid check, the tag removed is the request's content hash. It matches only a
     * tag added in onRequestComplete under that same string.
     */
    @Override
    public void onGetFeedFile(Feed f, GetFeedFileRequest request) {
        if (this.disposed || f == null
                || !f.uid
                .equals(getUID()))
            return;
        refreshIfMatches(f, "onGetFile");
        String hash = request.getDetails().getContentHash();
        removePendingTag(hash);
    }

    @Override
    public void putSubscription(Feed feed, PutFeedSubscriptionRequest request) {
        refreshIfMatches(feed, "onSubscribed");
    }

    @Override
    public void getSubscriptions(Feed feed, GetFeedSubsRequest request,
            MissionSubscribers resource) {
        // no-op
    }

    @Override
    public void onPutFeedFilesMetadata(Feed f, PutFeedFilesMetadataRequest request) {
        refreshIfMatches(f, "onPutFilesAssociation");
    }

    /**
     * Refresh the map hierarchy view
     */
    public void refreshFeedView() {
        // Refresh mission timeline
        if (FeedRefresh.isMissionTimelineEnabled()) {
            TimelineReceiver tr = this.host
                    .getTimelineReceiver();
            if (tr != null && !((DropDownReceiver) tr).isClosed())
                tr.queueProviderRefresh(null, false);
        }

        if (this.filter != null) {
            com.galdetix.android.hierarchy.d selected = getSelectedItem();
            if (selected != null && selected != this
                    && selected instanceof FeedListItem3
                    && ((FeedListItem3) selected).getFeed() == this.feed) {
                refresh(this.filter);
                return;
            }
        }
        DataSyncUtils.triggerNotify();
        DataSyncUtils.triggerNotify();
    }

    /**
     * Not to be confused with {@link #refresh(com.galdetix.android.hierarchy.c)}
     * This is only for refreshing the children using the last filter
     * This does not change the actual sort or apply a new filter
     */
    public void refreshChildrenAsync() {
        fz.async(
                new Runnable() {
                    @Override
                    public void run() {
                        List<com.galdetix.android.hierarchy.d> children = new ArrayList<>();
                        List<ChangeData> data = feed.getContents();
                        for (ChangeData change : data) {
                            com.galdetix.android.hierarchy.d child = ItemLookup.create(
                                    FeedListItem.this,
                                    change);
                            if (child != null)
                                children.add(child);
                        }
                        rebuildGroups(children);
                    }
                });
    }

    /**
     * Gathers the download items of every child that offers a CanDownloadAction. It keeps only
     * FeedListItem3 entries whose data item and uid are non-null, and the first entry per uid
     * wins. For example, [A(uid1), B(uid1), C(no data)] becomes [A]. The list is searched for
     * duplicates linearly.
     */
    @Override
    public List<CanDownloadAction> getChildren2() {
        // Download cot and file attachments
        List<String> cotUids = new ArrayList<>();

        // Aggregate the download items of all children
        List<com.galdetix.android.hierarchy.d> children = this.getChildren();
        List<CanDownloadAction> result = new ArrayList<>();
        for (com.galdetix.android.hierarchy.d child : children) {
            CanDownloadAction dl = child.getAction(CanDownloadAction.class);
            if (dl == null)
                continue;
            result.addAll(dl.getChildren2());
        }
        for (int i = 0; i < result.size(); i++) {
            CanDownloadAction item = result.get(i);
            ChangeData c;
            if (item instanceof FeedListItem3
                    && (c = ((FeedListItem3) item)
                    .getDataItem()) != null &&
                    c.getUid() != null &&
                    !cotUids.contains(c.getUid())) {
                cotUids.add(c.getUid());
            } else {
                result.remove(i);
                i--;
            }
        }
        return result;
    }

    @Override
    public void onGetFeedAttachment(Feed feed, GetFeedAttachmentRequest request) {
        refreshIfMatches(feed, "onGetFileAttachment");
    }

    @Override
    public boolean c() {
        return false;
    }

    /**
     * A feed not downloaded yet gets a one-time sync request. Otherwise the children's content is
     * downloaded, and CoT is requested only when the feed is subscribed on the server, because of
     * the short-circuit. The result is true when either step produced work.
     */
    @Override
    public boolean download() {
        // Not downloaded, one-time request
        if (!isDownloaded()) {
            return requestSync();
        }

        // Queue cot if we have any CoT subscriptions
        List<ChangeData> result = downloadContent(feed, getChildren2());
        boolean coTSubscribed = feed.isSubscribedOnServer()
                && DataSyncUtils.getSyncManager()
                .requestCot(feed, true, true);
        return coTSubscribed || !FileSystemUtils.isEmpty(result);
    }

    /**
     * The number of items still missing: for example, 12 total with 9 complete gives 3. It is 0
     * for a feed that is not downloaded.
     */
    @Override
    public int getChildCount2() {
        return this.isDownloaded() ? (this.totalCount - this.completedCount) : 0;
    }

    /**
     * Works from the feed's own counts rather than from the children. With 20 items and 5 missing,
     * completedCount becomes 15 and the method returns 5.
     */
    public int computeCounts() {
        this.totalCount = this.feed.getItemCount();
        this.completedCount = this.totalCount
                - this.feed.getMissingCount();
        return this.totalCount - this.completedCount;
    }

    @Override
    public final int getDescendantCount() {
        return 0;
    }

    /**
     * Fill the summary group with the feed contents and changes
     *
     * @return number of unread contents
     */
    private int populateChanges() {
        if (this.summaryItem == null)
            return 0;
        this.summaryItem.clearItems(true);
        this.summaryItem.clearChildItems();
        this.summaryItem.setLevel(1000);

        int count = 0;

        List<ContentData> contents = this.feed.getLogs();
        if (!FileSystemUtils.isEmpty(contents)) {
            for (ContentData content : contents) {
                this.summaryItem.addItem(new FeedLogHierarchyListItem(content, this));
                if (content.isUnread()) {
                    count++;
                }
            }
        }

        // In hierarchy mode, changes are grouped by content uid. For example, three changes to X
        // and one to Y give an X group node holding three items, while Y's single change is added
        // directly, because groups with an empty key or fewer than two items are flattened.
        List<FeedChange> changes = this.feed.getChanges();
        if (this.isHierarchyEnabled()) {
            // Organize the changes by uid
            for (MissionGroupListItem group : this.groupsByKey.values()) {
                group.clearItems(true);
            }
            for (FeedChange change : changes) {
                FeedChangeHierarchyListItem item = new FeedChangeHierarchyListItem(change,
                        this);
                String key = null;
                String title = null;
                if (item.getDataItem() != null) {
                    title = item.getDataItem().getTitle();
                    key = ((ChangeData)
                            item.getDataItem()).getUid();
                }
                MissionGroupListItem group = this.groupsByKey.get(
                        key);
                // A group is created the first time a key is seen and then kept in the map. A
                // missing or empty key gets an empty title.
                if (group == null) {
                    if (FileSystemUtils.isEmpty(key))
                        title = "";
                    group = new MissionGroupListItem(this,
                            title, null); // No icon
                    this.groupsByKey.put(key, group);
                }
                group.addItem(item);
            }

            for (String key : this.groupsByKey.keySet()) {
                MissionGroupListItem group = this.groupsByKey.get(key);
                if (group == null)
                    continue;
                List<com.galdetix.android.hierarchy.d> children = group.collectAllItems();
                if (FileSystemUtils.isEmpty(key) || children.size() < 2)
                    this.summaryItem.addItems(children, false);
                else
                    this.summaryItem.addItem(group);
            }
        } else {
            for (FeedChange ch : changes) {
                this.summaryItem.addItem(new FeedChangeHierarchyListItem(ch, this));
            }
        }

        // The summary is filtered separately because it is not one of the groups filtered in
        // rebuildGroups.
        if (this.filter != null) {
            this.summaryItem.applyFilter(this.filter,
                    this.listener);
        }
        return count;
    }

    /**
     * Setting disposed makes every uid-guarded callback return early. After that, the sync manager
     * and hashtag listeners are removed.
     */
    public void disposeItem() {
        this.disposed = true;
        unregisterListeners();
    }

    /**
     * Lookups for fo or fp actions return null unless hideActions is set. refreshImpl sets it only
     * when at least one child returned an fo action. Every other action type comes from the
     * superclass.
     */
    @Override
    public <T extends fd> T getAction(Class<T> clazz) {
        if ((clazz.equals(fo.class)
                || clazz.equals(fp.class))
                && !this.hideActions)
            return null;
        return super.getAction(clazz);
    }

    @Override
    public boolean isChildSupported() {
        return !this.emptyList;
    }

    @Override
    public int getUnreadCount() {
        return this.feed.getUnreadTotal();
    }

    /**
     * While downloads are pending, the description shows progress instead of the feed text:
     * pendingCount 10 with 4 pending passes 6 and 10 to status_progress_msg. The local variable
     * shadows the field of the same name.
     */
    @Override
    public String getDescription() {
        int pendingCount = this.getPendingDownloadCount();
        if (pendingCount > 0) {
            return DataSyncUtils.getLocalizedString(R.string.status_progress_msg,
                    (this.pendingCount - pendingCount), this.pendingCount);
        }
        return this.feed.buildDescription();
    }

    /**
     * A view is reused when its tag holds a ViewHolder; otherwise the row layout is inflated and
     * the holder built. The current state is applied at once, and then the shared single thread
     * refreshes the state and re-applies it on the main thread. onClick later reads the holder
     * from the clicked view's parent tag.
     */
    public View getListItemView(View v, final ViewGroup parent) {
        ViewHolder holder;

        if (v != null && v.getTag() instanceof ViewHolder)
            holder = (ViewHolder) v.getTag();
        else
            holder = null;
        if (holder == null) {
            v = DataSyncUtils.inflateViewInGroup(R.layout.mission_list_item, parent);
            holder = new ViewHolder();
            holder.visibility = (ImageView) v
                    .findViewById(R.id.mission_visibility);
            holder.visibilityDrawable = new er();
            holder.visibility.setImageDrawable(holder.visibilityDrawable);
            holder.icon = (ImageView) v.findViewById(R.id.mission_icon);
            holder.title = (TextView) v.findViewById(R.id.mission_title);
            holder.description = (TextView) v.findViewById(R.id.mission_desc);
            holder.password = (ImageView) v.findViewById(R.id.mission_password);
            LinearLayout extraParent = (LinearLayout) v
                    .findViewById(R.id.mission_extra);
            holder.extra = FeedExtraView
                    .create(null,
                            (LinearLayout) v, this);
            extraParent.addView(holder.extra.root);
            v.setTag(holder);
        }

        // Render the bulk of the ui
        applyRowState(holder);

        // Fetch badges in background
        final ViewHolder h = holder;
        EXTRA_REFRESH_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                refreshRow(h);
                fetchRow(h);
            }
        });

        holder.icon.setOnClickListener(this);
        holder.visibility.setOnClickListener(this);

        applyRowState(holder);
        return v;
    }

    /**
     * Dispatches on the clicked view's id. Header buttons and row icons all route here because
     * they share this item as listener.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.download || id == R.id.mission_resync) {
            requestFullSync(true);
        } else if (id == R.id.dl_progress) {
            promptDownload();
        } else if (id == R.id.delete) {
            new DeleteMissionDialog(this.feed)
                    .showDeleteDialog();
        } else if (id == R.id.add_item) {
            new AddContentDialog(mapView, context, feed)
                    .promptAddItem();
        } else if (id == R.id.view_hierarchy) {
            // The selected state is written to the button before the preference, so the button
            // matches the new setting right away.
            boolean hierarchy = !isHierarchyEnabled();
            v.setSelected(hierarchy);
            DataSyncPreferences.set2(DISPLAY_HIERARCHY_PREF, hierarchy);

            // Reopen the selected item in the hierarchy view
            com.galdetix.android.hierarchy.d selected = this.getSelectedItem();
            // If the selected item is not one of the top groups, the item looks for a group
            // holding an item titled with the selected uid. It then broadcasts a manage intent
            // with that group's uid, or null when none matches, so the view reopens there.
            if (selected != null && selected != this
                    && this.findGroup(selected
                    .getUID()) == null) {
                String filterKey = null;
                for (MissionGroupListItem group : this.groups) {
                    if (group.findItemByTitle(selected.getUID()) != null) {
                        filterKey = group.getUID();
                        break;
                    }
                }
                AtakBroadcast.a().a(
                        DataSyncUtils
                                .createManageHierarchyIntent(getUID(), filterKey));
            }

            this.refreshChildrenAsync();
        } else if (id == R.id.view_gallery) {
            showGalleryView(false);
        } else if (id == R.id.view_chat) {
            this.feed.openChatRoom();
        } else if (id == R.id.mission_icon || id == R.id.mission_visibility) {
            // Visibility goes through the hierarchy listener when both the holder and the listener
            // exist; otherwise it is set directly. In either case the feed is stored in the
            // database afterwards.
            ViewGroup parent1 = (ViewGroup) v.getParent();
            ViewHolder h = (ViewHolder) parent1
                    .getTag();
            boolean visible = !this.isVisible();
            com.galdetix.android.hierarchy.b listener = getHierarchyListener();
            if (h != null && listener != null) {
                h.visibilityDrawable.setVisible(visible);
                listener.a(this, visible);
            } else {
                setVisible(visible);
            }
            FeedDatabase.getInstance().addFeed(this.feed);
        }
    }

    /**
     * Overlapping calls collapse. The first caller raises refreshDepth to 1 and builds, and later
     * callers only raise it and return. When the first caller finishes, it sees that the depth
     * grew and runs a single refresh with the current filter. For example, A (depth 1) is joined
     * by B and C (depth 3), and A then triggers one rerun.
     */
    protected void refreshImpl() {
        int localDepth;
        synchronized (this) {
            localDepth = ++this.refreshDepth;
            if (localDepth > 1) {
                return;
            }
        }
        try {
            // Build the list, recursively for nested lists (e.g. folders)
            List<com.galdetix.android.hierarchy.d> result = new ArrayList<>();
            int totalCount = 0;
            int completedCount = 0;
            boolean hideActions = false;
            boolean hasValidUnread = false;
            boolean emptyList = true;

            boolean isDownloaded = isDownloaded();

            // ContentData entries are skipped here because logs reach the list through
            // populateChanges. Items the filter rejects are left out of every count. An item
            // counts as completed only when it is valid and complete, and a completed FileContent
            // also sets hasValidUnread, which controls the gallery button.
            if (isDownloaded) {
                List<ChangeData> changes = feed.getContents();
                for (ChangeData change : changes) {
                    if (change instanceof ContentData)
                        continue;
                    com.galdetix.android.hierarchy.d item = ItemLookup
                            .create(this, change);
                    if (item != null) {
                        if (this.filter != null && !this.filter.accept(item))
                            continue;
                        result.add(item);
                        // Children with a visibility action enable the
                        // visibility actions at the parent level
                        if (item.getAction(fo.class) != null)
                            hideActions = true;

                        // Count completed downloads, and valid unreads
                        if (((ChangeData) change).isValid()) {
                            if (change.isComplete()) {
                                if (change instanceof com.galdetix.android.missionapi.model.json.FileContent)
                                    hasValidUnread = true;
                                completedCount++;
                            }
                        }

                        totalCount++;
                    }
                }
                // Add summary item, pending overlay, and gallery
                if (this.pendingOverlay == null)
                    this.pendingOverlay = new FeedPendingHeaderItem(this);
                this.pendingOverlay.syncRefresh(this.listener, this.filter);
                rebuildGroups(result);
                if (this.summaryItem != null)
                    result.add(this.summaryItem);
                result.add(this.pendingOverlay);
                if (this.galleryItem != null)
                    result.add(this.galleryItem);

                sortItems(result);

                // Add recent mission activity list
                if (DataSyncPreferences
                        .getBoolean2("datasyncDisplayRecentActivityList", false)
                        && MessageSender
                        .hasRecentActivity(this.getUID())) {
                    RecentActivityHierarchyItem hl = new RecentActivityHierarchyItem(feed);
                    hl.syncRefresh(this.listener, this.filter);
                    result.add(hl);
                }
                // For a downloaded feed this is always false, because the pending overlay is
                // always added.
                emptyList = result.isEmpty();
            } else {
                // A feed that is not downloaded gets no children. Its total comes from the feed's
                // item count, and emptyList keeps its initial true.
                totalCount = feed.getItemCount();
                completedCount = 0;
                hideActions = false;
                hasValidUnread = false;
            }
            this.totalCount = totalCount;
            this.completedCount = completedCount;
            this.hideActions = hideActions;
            this.hasUnread = hasValidUnread;
            this.emptyList = emptyList;
            this.updateChildren(result);

            if (isDownloaded) {
                this.host.getFeedMapController()
                        .refreshIfCurrent(this);
                DataSyncUtils.triggerNotify();
            }
        } catch (Throwable e) {
            Log.e(LOG_TAG, getTitle()
                    + " failed to refreshImpl", e);
        }
        synchronized (this) {
            if (this.refreshDepth > localDepth) {
                this.refreshDepth = 0;
                this.refresh(this.filter);
            } else {
                this.refreshDepth = 0;
            }
        }
    }

    public String getAssociationKey() {
        return "datasyncPreference";
    }

    /**
     * The dashboard is on unless its preference is false. When a custom view is bound and a
     * listener exists, the listener is switched to this item's first sort and then a(false) is
     * called on it.
     */
    public View getCustomLayout() {
        if (DataSyncPreferences
                .getBoolean2("datasyncDisplayMissionDashboard",
                        true)) {
            View customView = this.host.getFeedMapController().bind(this);

            // If dashboard sorting is enabled, select and lock the first sort
            com.galdetix.android.hierarchy.b listener = getHierarchyListener();
            if (customView != null && listener != null) {
                Class<?> sortClass = getSorts().get(0).getClass();
                if (listener.e() != sortClass)
                    listener.a(sortClass);
                listener.a(false);
            }

            return customView;
        }
        return null;
    }

    /**
     * Showing the header with unreads sets unreadMarked, which the next fetchRow acts on. The
     * buttons are looked up once in the host's shared header view and cached; their visibility is
     * then refreshed on each call.
     */
    public View getHeaderView() {
        // Mark unreads once we view them
        if (!this.unreadMarked && getUnreadCount() > 0)
            this.unreadMarked = true;
        View v = this.host.getMissionHeaderView();
        View resyncBtn = v
                .findViewById(R.id.mission_resync);
        resyncBtn.setVisibility(View.VISIBLE);
        resyncBtn.setOnClickListener(this);
        View addBtn = v.findViewById(R.id.add_item);
        addBtn.setVisibility(View.VISIBLE);
        addBtn.setOnClickListener(this);
        if (this.hierarchyButton == null)
            this.hierarchyButton = v
                    .findViewById(R.id.view_hierarchy);
        this.hierarchyButton.setOnClickListener(this);
        this.hierarchyButton.setSelected(isHierarchyEnabled());
        this.hierarchyButton.setVisibility(View.VISIBLE);
        if (this.galleryButton == null)
            this.galleryButton = v
                    .findViewById(R.id.view_gallery);
        this.galleryButton.setOnClickListener(this);
        updateGalleryButton();
        if (this.chatButton == null)
            this.chatButton = v.findViewById(R.id.view_chat);
        this.chatButton.setOnClickListener(this);
        updateChatButton();
        return v;
    }

    public View getFooterView() {
        return this.host.updateFooter(this.feed);
    }

    /**
     * UnreadFirstSort comes first only while there are unread items. Otherwise the first sort is
     * SortedHierarchyList, which getCustomLayout and openWithSort pick up as the default.
     */
    @Override
    public List<com.galdetix.android.hierarchy.d.b> getSorts() {
        List s = new ArrayList<>();
        // Unread messages first
        if (this.getUnreadCount() > 0)
            s.add(new UnreadFirstSort());
        // Default hierarchy sort
        s.add(new SortedHierarchyList());
        // Legacy hierarchy sort
        if (!DataSyncPreferences
                .getBoolean2("datasyncDisplayMissionDashboard",
                        true))
            s.add(new HierarchyOrderSort());
        return s;
    }

    /**
     * Does nothing; teardown is done in disposeItem.
     */
    public void dispose() {
    }

    @Override
    public String getUID() {
        return this.feed.getUid();
    }

    @Override
    public String getTitle() {
        return this.feed.getName();
    }

    @Override
    public Drawable getIconDrawable() {
        return this.feed.getIcon();
    }

    public boolean hideIfEmpty() {
        return FeedRefresh.isMissionItem(this.filter);
    }

    @Override
    public Object getUserObject() {
        return this.feed;
    }

    /**
     * Broadcasts a manage intent for this feed uid so its parent shows with this row highlighted.
     * It always returns false.
     */
    @Override
    public boolean goTo(boolean select) {
        // Display parent and highlight this item in the list
        AtakBroadcast.a().a(DataSyncUtils.createManageHierarchyIntent(getUID()));
        return false;
    }

    public boolean isMultiSelectSupported() {
        return false;
    }

    /**
     * The adapter set here is also used as the hierarchy listener when it implements b (see
     * getHierarchyListener).
     */
    public void setListener(BaseAdapter l) {
        this.listener = l;
    }

    public Feed getFeed() {
        return this.feed;
    }

    int getPendingTotal() {
        return this.pendingCount;
    }

    public int getPendingDownloadCount() {

        int count;
        synchronized (this.pendingTags) {
            count = this.pendingTags.size();
            if (this.pendingTags.contains(ALL_COT_FILTER))
                count += this.feed.v()
                        - 1;
        }
        return count;
    }

    boolean hasPendingDownloads() {
        return this.getPendingDownloadCount() > 0;
    }

    /**
     * Read without the lock, so the value may lag a refresh that is just starting or ending.
     */
    boolean isRefreshing() {
        return this.refreshDepth > 0;
    }

    /**
     * When focus leaves the view, the soft keyboard is hidden through the input method service.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            // Hide keyboard when editing mission hashtags
            InputMethodManager imm = (InputMethodManager) viewContext
                    .getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    view.getWindowToken(), 0);
        }
    }

    /**
     * Results are gathered in a map keyed by uid, so each item appears once in the returned set.
     */
    @Override
    public Set<com.galdetix.android.hierarchy.d> find(String search) {
        Map<String, com.galdetix.android.hierarchy.d> results = new HashMap<>();
        collectMatches(search.toLowerCase(LocaleUtil.getCurrent()),
                this.getChildren(), results);
        return new HashSet<>(results.values());
    }

    @Override
    public void onFeedPut(Feed f, PutFeedRequest r) {
        // no-op
    }

    @Override
    public void onPutFeedItems(Feed f, PutFeedItemsRequest r) {
        refreshIfMatches(f, "onPutItems");
    }

    @Override
    public void onGetCotHistory(Feed f, GetCotHistoryRequest r, Bundle history) {
        // no-op
    }

    @Override
    public void onFeedsListed(GetFeedsListRequest r,
                  List<Feed> allFeeds) {
        // no-op
    }

    /**
     * After refreshing, the item passes itself and feed.T() to the same registry call that
     * registerListeners makes.
     */
    @Override
    public void onFeedKeywordsPut(Feed f, PutFeedKeywordsRequest r) {
        refreshIfMatches(f, "onPutKeywords");
        com.galdetix.android.hashtags.b.a().a(this, feed
                .T());
    }

    @Override
    public void onDeleteFeedItems(Feed f, DeleteFeedItemsRequest r, List<String> itemIds) {
        if (!FileSystemUtils.isEmpty(itemIds))
            refreshIfMatches(f, "onDeleteItems");
    }

    @Override
    public void deleteExternalData(Feed f, DeleteExternalDataRequest r,
                  List<String> ids) {
        if (!FileSystemUtils.isEmpty(ids))
            refreshIfMatches(f, "onDeleteExternalData");
    }

    /**
     * A white-listed request clears exactly its listed tags; any other request clears the wildcard
     * tag.
     */
    @Override
    public void onGetFeedCot(Feed f, GetFeedCotRequest request,
                  List<CotEvent> events) {
        if (this.disposed || f == null || !f.uid.equals(getUID()))
            return;
        refreshIfMatches(f, "onGetMissionCot "
                + (events != null ? events.size() : 0));
        if (request.hasWhiteList())
            removePendingTags(request.getWhiteList());
        else
            removePendingTag(ALL_COT_FILTER);
    }

    /**
     * pendingRebase is cleared before downloading, so a second fetch does not start another full
     * download. A feed with no items shows a toast instead.
     */
    @Override
    public void onFeedFetched(Feed f, GetFeedRequest request) {
        if (this.disposed || f == null || !f.uid.equals(getUID()))
            return;
        refreshIfMatches(f, "onGetMission:" + this.feed.toString());
        if (this.pendingRebase) {
            this.pendingRebase = false;
            if (this.feed.getItemCount() > 0) {
                Log.d(LOG_TAG, "Downloading content for pending rebase: " + f);
                List result = DataSyncUtils.getSyncManager()
                        .downloadAll(this.feed, DataSyncPreferences.getDownloadPreference());
                if (!FileSystemUtils.isEmpty(result)) {
                    Log.d(LOG_TAG, "Download count: " + result.size());
                }
            } else {
                Log.d(LOG_TAG, "No content for pending rebase: " + f);
                DataSyncUtils.showToastResource(R.string.mn_download_no_content,
                        this.feed.name);
            }
        }
    }

    /**
     * Remove the downloaded tags from the pending downloads
     *
     * @param tags UID list
     */
    private void removePendingTags(List<String> tags) {
        if (FileSystemUtils.isEmpty(tags)) {
            Log.w(LOG_TAG, "removePending invalid tags");
            return;
        }

        synchronized (this.pendingTags) {
            for (String tag : tags) {
                if (!this.pendingTags.remove(tag))
                    Log.w(LOG_TAG, "removePending invalid: " + tag);
            }
            if (this.getPendingDownloadCount() <= 0) // is empty
                refreshFeedView();
            updateDownloadNotification();
        }
    }

    private void removePendingTag(String tag) {
        if (FileSystemUtils.isEmpty(tag))
            return;
        this.removePendingTags(Collections.singletonList(tag));
    }

    /**
     * Clears the unread flag of the rows' changes that match the feed's changes
     *
     * @param feed Feed
     * @param rows Rows to check
     * @return Number of changes marked as read
     */
    static int markUnread(Feed feed,
                          List<com.galdetix.android.hierarchy.d> rows) {
        if (feed == null)
            return 0;

        int count = 0;
        List<ChangeData> changes = feed.getContents();
        for (com.galdetix.android.hierarchy.d row : rows) {
            if (row.getUserObject() instanceof ChangeData) {
                ChangeData change = (ChangeData) row
                        .getUserObject();
                // Only unread items
                if (!change.isUnread())
                    continue;
                for (ChangeData action : changes) {
                    if (action.isSameAs(change)) {
                        // Stop and mark the unread flag off
                        action.setUnread(false);
                        change.setUnread(false);
                        count++;
                        break;
                    }
                }
            }
        }
        if (count > 0)
            DataSyncUtils.triggerNotify();
        return count;
    }

    public void resetCounters() {
        this.completedCount = 0;
        this.totalCount = 0;
        this.hideActions = false;
        this.hasUnread = false;
        this.emptyList = true;
    }

    /**
     * Uses the timestamp of the latest change, and falls back to feed.k() when there is none.
     */
    @Override
    public long getLastChangeTime() {
        ChangeData u = this.getLatestChange();
        if (u != null)
            return u.getTimestamp();
        return this.feed.k();
    }

    /**
     * The feed is matched by comparing its uid with the fileName argument. On a match, the local
     * copy is removed and the view refreshed.
     */
    @Override
    public void onFeedDeleted(Feed f, DeleteFeedRequest r,
                  String fileName) {
        if (this.disposed || f == null
                || !FileSystemUtils.isEquals(this.feed.uid,
                fileName))
            return;

        LocalContentManager.removeMissionLocal(this.feed, true);
        Log.d(LOG_TAG, "onDeleteMission: " + f);
        refreshFeedView();
    }

    /**
     * Uses the latest change's p(), and falls back to feed.E() when there is none.
     */
    @Override
    public String getLastChangeUser() {
        ChangeData u = this.getLatestChange();
        if (u != null)
            return u.p();
        return this.feed.E();
    }

    /**
     * A feed that is not downloaded opens its details dialog and returns true. A downloaded feed
     * shows a dashboard hint keyed datasync.missiondetails and returns false.
     */
    @Override
    public boolean b() {
        // Not downloaded - open the mission details view
        if (!this.isDownloaded()) {
            FeedDetailsDialog dlg = new FeedDetailsDialog(
                    mapView, context, this.feed);
            dlg.showDefault();
            return true;
        } else {
            com.galdetix.android.gui.d
                    .a(viewContext,
                            context.getString(R.string.app_name),
                            context.getString(R.string.dashboard_hint),
                            "datasync.missiondetails");
        }
        return false;
    }

    /**
     * Might be null if the mission hierarchy view is not open
     *
     * @return The item selected in the hierarchy list
     */
    private com.galdetix.android.hierarchy.d getSelectedItem() {
        com.galdetix.android.hierarchy.b listener = this.getHierarchyListener();
        if (listener != null && listener.c())
            return listener.c(true);
        return null;
    }

    /**
     * The selection is captured now, but the items are computed each time the gallery asks for
     * them. A selected group supplies its own entries and anything else supplies all the feed's
     * files. With cotData, only entries that are local image files remain. The gallery only opens
     * if galleryItem exists.
     */
    public void showGalleryView(final boolean cotData) {
        final com.galdetix.android.hierarchy.d selected = getSelectedItem();
        GalleryListItem.ItemsSource is = new GalleryListItem.ItemsSource() {
            @Override
            public List<com.galdetix.android.missionapi.model.json.FileContent> getItems() {
                List<com.galdetix.android.missionapi.model.json.FileContent> items = new ArrayList<>();
                // Selected group
                if (selected != FeedListItem.this
                        && selected instanceof MissionGroupListItem) {
                    items.addAll(((MissionGroupListItem) selected)
                            .getFeedEntries());
                }
                // All items
                else {
                    items.addAll(feed.getFiles());
                }
                // Remove any file that is not downloaded or not accepted
                if (cotData) {
                    for (int j = 0; j < items.size(); j++) {
                        if (!FileSystemUtils
                                .isFile(items.get(j)
                                        .getLocalFile())
                                || !items.get(j).isImage()) {
                            items.remove(j);
                            j--;
                        }
                    }
                }
                return items;
            }
        };
        showGallery(context.getString(R.string.gallery), is);
    }

    /**
     * Adds pending tags for requests that this feed has queued. CoT requests count only when
     * feed.v() is positive, and they add either the white list or the wildcard. File and
     * attachment requests add their content uid. Any request for this feed then refreshes the
     * view.
     */
    @Override
    public void onRequestComplete(Request request, String feedUid,
            String contentUid) {
        if (this.disposed || this.feed == null
                || !FileSystemUtils.isEquals(this.feed.uid,
                        feedUid))
            return;

        int requestType = request.a();
        if (requestType == PublishQueue.REQUEST_GET_FEED_COT
                && this.feed.v() > 0) {
            ApiRequest r = ApiRequest.fromRequest(request);
            if (!(r instanceof GetFeedCotRequest)
                    || !r.isValid())
                return;
            GetFeedCotRequest cr = (GetFeedCotRequest) r;
            List<String> cotFilters;
            if (cr.hasWhiteList()) {
                cotFilters = cr.getWhiteList();
                Log.d(LOG_TAG, "addPendingDownloads white list CoT: "
                        + cotFilters.size());
            } else {
                // Use the wild card item for all CoT
                cotFilters = Collections.singletonList(ALL_COT_FILTER);
                Log.d(LOG_TAG, "addPendingDownloads all CoT: "
                        + cotFilters.size());
            }
            this.addPendingDownloads(cotFilters);
        } else if (!FileSystemUtils.isEmpty(contentUid)
                && (requestType == PublishQueue.REQUEST_GET_FILE
                || requestType == PublishQueue.REQUEST_GET_ATTACHMENT))
            this.addPendingItem(contentUid);
        this.refreshFeedView();
    }

    /**
     * Cancel the downloads pending transfer
     */
    public void cancelDownloads() {
        synchronized (this.pendingTags) {
            this.pendingTags.clear();
            this.pendingCount = 0;
            if (this.notificationManager != null)
                this.notificationManager
                        .cancel(this.notificationId);
        }
        refreshFeedView();
    }

    /**
     * Asks whether to cancel when at least one download is pending; otherwise it does nothing.
     */
    private void promptDownload() {
        int pending = getPendingDownloadCount();
        if (pending < 1)
            return;
        DialogBuilder b = new DialogBuilder();
        b.setIcon(R.drawable.ic_download);
        b.setTitle(R.string.downloads);
        b.setMessageFormat(R.string.mission_cancel_downloads, pending);
        b.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int i) {
                        cancelDownloads();
                    }
                });
        b.setNegativeButton(R.string.no, null);
        b.show();
    }

    /**
     * Clears tags the same way as onGetFeedCot, or clears the request's content uid for other
     * types. resultCode is not consulted, so a failed request clears its tag just as a success
     * does.
     */
    @Override
    public void onFeedRequest(Feed f, Request request,
                                  RequestManager.a resultCode, Bundle data) {
        if (this.disposed || f == null
                || !f.uid.equals(getUID()))
            return;

        ApiRequest r = ApiRequest.fromRequest(request);
        if (r != null) {
            if (r instanceof GetFeedCotRequest) {
                GetFeedCotRequest gr = (GetFeedCotRequest) r;
                if (gr.hasWhiteList())
                    removePendingTags(gr.getWhiteList());
                else
                    removePendingTag(ALL_COT_FILTER);
            } else
                removePendingTag(r.getContentUID());
        }
    }

    public boolean hasCapability(int cap) {
        return this.feed.hasPermission(cap);
    }

    /**
     * The keywords are sent only when the feed is connected, subscribed on the server and
     * hasPermission(2) holds; otherwise the call does nothing.
     */
    @Override
    public void setHashtags(Collection<String> tags) {
        if (this.feed.isServerConnected() && this.feed.isSubscribedOnServer()
                && this.feed.hasPermission(2)) {
            ((PublishQueue) DataSyncUtils.getSyncManager()).enqueue(
                    new PutFeedKeywordsRequest(this.feed,
                    new atak.core.fb(tags)));
        }
    }

    public Collection<String> getHashtags() {
        return this.feed.T();
    }

    /**
     * Resets every content entry, but only for a valid feed.
     */
    void clearChildren() {
        if (this.feed.isValid()) {
            List<ChangeData> changes = this
                    .feed.getContents();
            for (ChangeData change : changes)
                change.reset();
        }
    }

    /**
     * Applies displayState to the holder on the main thread. For a feed that is not downloaded,
     * the icon, visibility toggle and extra panel are hidden, and the lock icon follows
     * hasPassword. The badge count is childCount plus unreadTotal.
     */
    private void applyRowState(final ViewHolder holder) {
        this.displayState.runOnUi(
                new Runnable() {
                    @Override
                    public void run() {
                        holder.title.setText(getTitle());
                        holder.description.setText(getDescription());
                        // Set visibility icon
                        if (displayState.showIcon) {
                            holder.visibilityDrawable.a(displayState.visibilityFlag);
                            holder.visibility.setVisibility(View.VISIBLE);
                        } else
                            holder.visibility.setVisibility(View.GONE);
                        holder.icon.setImageDrawable(displayState.icon);
                        if (displayState.visible) {
                            holder.icon.setVisibility(View.VISIBLE);
                            // No need to show the password icon when synced
                            holder.password.setVisibility(View.GONE);
                        } else {
                            holder.icon.setVisibility(View.GONE);
                            holder.visibility.setVisibility(View.GONE);
                            holder.password.setVisibility(feed.hasPassword ? View.VISIBLE
                                            : View.GONE);
                        }
                        if (displayState.selected) {
                            holder.extra.progressView.setVisibility(
                                            View.VISIBLE);
                        } else {
                            holder.extra.badgeView
                                    .setVisibility(View.VISIBLE);
                            holder.extra.syncedView
                                    .setVisibility(isDownloaded() ? View.VISIBLE
                                            : View.GONE);
                        }

                        // Set the new badge count and mode
                        Integer mode = 2;
                        if (displayState.subscribed)
                            mode = feed.getSyncState() == 2 ? 1 : 0;
                        if (mode == 0 && !feed.isSubscribedOnServer())
                            mode = null;
                        BadgeDrawable badge = holder.extra.badge;
                        badge.setCountAndStatus(
                                displayState.childCount
                                        + displayState.unreadTotal,
                                mode);
                        holder.extra.badgeView.setImageDrawable(badge);
                        holder.extra.root.setVisibility(View.VISIBLE);

                        if (!displayState.visible)
                            holder.extra.root
                                    .setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Runs on the shared background thread. It binds the extra view on the main thread, then fills
     * counts, pending state and subscription for a downloaded feed before re-applying the row.
     */
    private void fetchRow(final ViewHolder holder) {
        // Sync status text
        final FeedExtraView extra = holder.extra;
        DataSyncUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                extra.bind(FeedListItem.this);
            }
        });

        // Other badges
        if (!isDownloaded()) {
            applyRowState(holder);
            return;
        }
        displayState.childCount = getChildCount2();
        displayState.selected = hasPendingDownloads();

        displayState.subscribed = false;
        // If the subscription lookup throws NullPointerException, subscribed stays false.
        try {
            displayState.subscribed = SubscriptionUtils
                    .isSubscribed(this.feed);
        } catch (NullPointerException npe) {
            // Subscription state unavailable
        }

        displayState.unreadTotal = getUnreadCount();

        // Clear unread messages
        if (displayState.unreadTotal > 0 && this.unreadMarked) {
            displayState.unreadTotal = 0;

            // Find and mark each content/change item as read
            int count = markUnread(this.feed, getChildren());

            this.unreadMarked = false;

            if (count > 0) {
                this.feed.notifyUpdate();
                Log.d(LOG_TAG, this.feed.name
                        + " marked " + count + " as unread");
            }
        }
        applyRowState(holder);
    }

    /**
     * Only a downloaded feed updates the icon and visibility state; otherwise the row is
     * re-applied with visible false. The holder keeps the last unread count and password flag
     * seen. unreadCount starts at -1, so the first comparison always differs.
     */
    private void refreshRow(final ViewHolder holder) {
        displayState.visible = this.isDownloaded();
        if (displayState.visible) {
            displayState.visibilityFlag = this.getVisibility();
            displayState.showIcon = this.hideActions;
            displayState.unreadCount = this.feed
                    .getUnreadTotal();
            displayState.expanded = this.feed.isPasswordProtected();

            if (displayState.unreadCount != holder.count
                    || displayState.expanded != holder.flag) {
                holder.count = displayState.unreadCount;
                holder.flag = displayState.expanded;
            }
            displayState.icon = getIconDrawable();
        }
        applyRowState(holder);
    }

    boolean openOverlay(final String title) {
        return this.openWithSort(title, false);
    }

    boolean openWithSort(final String title, final boolean isSourceList) {
        return openListItem(title, this.getSorts().get(0).getClass(),
                isSourceList);
    }

    /**
     * If the hierarchy currently shows this item, the child is found by gallery title or by uid
     * (only children that can hold children). The child is opened in place, with the sort applied,
     * when the listener's c(child, false) result is non-empty, and only this path returns true.
     * Otherwise a manage intent is broadcast with the title as filter key.
     */
    boolean openListItem(final String title, final Class<?> sort,
                         final boolean isRootDeviceList) {
        com.galdetix.android.hierarchy.b listener = this.getHierarchyListener();
        if (listener != null && listener.c(true) == this) {
            com.galdetix.android.hierarchy.d child = null;
            if (title.equals(this.context.getString(R.string.gallery)))
                child = this.galleryItem;
            else {
                for (com.galdetix.android.hierarchy.d c : this.getChildren()) {
                    if (c.getUID().equals(title) && c.isChildSupported()) {
                        child = c;
                        break;
                    }
                }
            }
            if (child != null
                    && !FileSystemUtils
                    .isEmpty(listener
                            .c(child, false))) {
                if (child instanceof MissionGroupListItem)
                    ((MissionGroupListItem) child)
                            .selectSort(sort);
                listener.a(sort);
                return true;
            }
            return false;
        }
        Intent i = DataSyncUtils.createManageHierarchyIntent(getUID(),
                title);
        if (isRootDeviceList)
            i.putExtra("isRootList", true);
        AtakBroadcast.a().a(i);
        return false;
    }

    boolean isHierarchyEnabled() {
        return DataSyncPreferences
                .getBoolean2(DISPLAY_HIERARCHY_PREF, false);
    }

    void showGallery(String title, GalleryListItem.ItemsSource is) {
        if (this.galleryItem != null) {
            this.galleryItem.setTitle(title);
            this.galleryItem.setItemsSource(is);
            this.openWithSort(this.context
                    .getString(R.string.gallery), true);
        }
    }

    /**
     * The adapter is cast through Object because the two types are unrelated in the type system.
     */
    com.galdetix.android.hierarchy.b getHierarchyListener() {
        if (this.listener != null
                && (Object) this.listener instanceof com.galdetix.android.hierarchy.b)
            return (com.galdetix.android.hierarchy.b) (Object) this.listener;
        return null;
    }

    /**
     * The checks run in order, and the first match wins. A downloaded, password-protected feed
     * that is neither subscribed on the server nor has a stored password prompts for the password
     * if connected. A feed that is neither subscribed on the server nor downloaded shows its
     * details. With overlay, pending items open their view. A connected feed is asked to confirm a
     * sync.
     */
    public void requestFullSync(final boolean overlay) {
        if (!this.feed.isSubscribedOnServer() && this.isDownloaded()
                && this.feed.hasPassword &&
                !SubscriptionUtils.hasPassword(this.feed)) {
            if (DataSyncUtils.checkFeedConnected(this.feed, false))
                new FeedPasswordUpdater(
                        this.feed).promptPassword(true);
            return;
        }

        // No access to mission and not subscribed to it
        if (!this.feed.isSubscribedOnServer() && !this.isDownloaded()) {
            new FeedDetailsDialog(
                    mapView, context, this.feed).showDefault();
            return;
        }

        if (overlay && this.hasPendingItems()) {
            onFeedRowsChanged();
            return;
        }

        // Allow full sync
        if (DataSyncUtils.checkFeedConnected(this.feed, false)) {
            DialogBuilder b = new DialogBuilder();
            b.setTitle(R.string.pref_allow_full_sync);
            b.setMessageFormat(R.string.mission_sync_now,
                    this.feed.name);
            b.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int i) {
                            requestSync();
                        }
                    });
            b.setNegativeButtonRes(R.string.cancel);
            b.show();
            return;
        }
    }

    /**
     * Returns false when the feed is not connected. It subscribes first when needed, and it sets
     * pendingRebase so that onFeedFetched downloads everything once the requested feed arrives.
     */
    private boolean requestSync() {
        if (!this.feed.isServerConnected())
            return false;

        if (!this.feed.isSubscribed())
            this.feed.subscribeAndSync(true, false);

        this.pendingRebase = true;
        return DataSyncUtils.getSyncManager()
                .requestFeed(this.feed, -1L, false);
    }

    /**
     * With pending items, this shows the pending dialog in timeline mode or opens the overlay
     * through the listener. In every other case it shows a no-pending toast.
     */
    private void onFeedRowsChanged() {
        if (this.hasPendingItems()) {
            com.galdetix.android.hierarchy.b listener = this
                    .getHierarchyListener();
            if (FeedRefresh.isMissionTimelineEnabled()) {
                new FeedPendingDialog(
                        this).show();
                return;
            } else if (listener != null && this.pendingOverlay != null) {
                listener.c(
                        this.pendingOverlay, false);
                return;
            }
        }
        DataSyncUtils
                .showToastResource(R.string.no_pending_content);
    }

    /**
     * Tags are added under the lock so that the count and the notification stay consistent. The
     * view is refreshed after the lock is released.
     */
    private void addPendingDownloads(List<String> items) {
        if (FileSystemUtils.isEmpty(items))
            return;
        synchronized (this.pendingTags) {
            for (String item : items) {
                this.tryAddPending(item);
            }
            Log.d(LOG_TAG, "addPendingDownloads total: "
                    + this.getPendingDownloadCount());
            this.updateDownloadNotification();
        }
        refreshFeedView();
    }

    // Return false if already pending
    private boolean tryAddPending(String item) {
        if (FileSystemUtils.isEmpty(item))
            return false;
        if (this.pendingTags.contains(item)) {
            Log.d(LOG_TAG,
                    "Content download already pending: " + item);
            return false;
        }
        this.pendingTags.add(item);
        // CoT or other items
        if (item.equals(ALL_COT_FILTER))
            this.pendingCount += this.feed.v();
        else
            this.pendingCount++;
        return true;
    }

    private void addPendingItem(String item) {
        this.addPendingDownloads(
                Collections.singletonList(item));
    }

    public void openSyncDialog() {
        new FeedUsersDialog(
                mapView, this.context)
                        .showFeed(
                                this.feed,
                                null,
                                this.isDownloaded() && this.feed.isSubscribedOnServer());
    }

    /**
     * Logs the opening and calls feed.h1(). In timeline mode it opens the feed and broadcasts a
     * close-hierarchy intent. It always returns false.
     */
    public boolean a(com.galdetix.android.hierarchy.b h) {
        Log.d("FeedVisibility", "Opening feed list: " + this.feed);
        this.feed.h1();
        // Close the hierarchy and show the feed instead
        if (FeedRefresh.isMissionTimelineEnabled()) {
            FeedRefresh.openFeed(this.feed);
            AtakBroadcast.a().a(new Intent(
                    "com.galdetix.android.maps.CLOSE_HIERARCHY"));
        }
        return false;
    }

    public boolean c(com.galdetix.android.hierarchy.b h,
                     boolean backButton) {
        return false;
    }

    public boolean a(
            com.galdetix.android.hierarchy.b h, boolean visible) {
        Log.d("FeedVisibility", "Closing feed list: "
                + this.feed);
        return false;
    }

    public void b(com.galdetix.android.hierarchy.b host,
                  boolean hide) {
    }

    public String getURI() {
        return "feed://" + getUID();
    }

    public boolean isSubscribed() {
        return SubscriptionUtils.isSubscribed(this.feed);
    }

    /**
     * Based on the feed's local subscription flag, while isSubscribed asks SubscriptionUtils.
     */
    public boolean isDownloaded() {
        return this.feed.isSubscribed();
    }

    public FeedRefresh getHost() {
        return this.host;
    }

    public com.galdetix.comms.p getFeedSource() {
        return DataSyncUtils.getFeedEndpoint(this.feed);
    }

    /**
     * Checks the summary first and then the four top groups; nested sub-groups are not searched.
     */
    MissionGroupListItem findGroup(String uid) {
        if (this.summaryItem != null
                && uid.equals(this.summaryItem.getUID()))
            return this.summaryItem;
        for (int i = 0; i < this.groups.size(); i++) {
            MissionGroupListItem g = this.groups.get(i);
            if (g != null && g.getUID().equals(uid))
                return g;
        }
        return null;
    }

    public PendingTransferManager getPendingTracker() {
        return this.pendingTracker;
    }

    /**
     * Runs once, and only for a downloaded feed. Besides attaching listeners, it creates the
     * gallery and summary items that refreshImpl and populateChanges depend on.
     */
    void registerListeners() {
        if (!this.hashtagsRegistered && this.isDownloaded()) {
            this.hashtagsRegistered = true;
            DataSyncUtils.getSyncManager().addListener(this);
            this.galleryItem = new GalleryListItem(
                    mapView, this.context,
                    this);
            this.summaryItem = new MissionLogListItem(this);
            com.galdetix.android.hashtags.b.a()
                    .a(this, this.feed.T());
        }
    }

    private void unregisterListeners() {
        if (this.hashtagsRegistered) {
            DataSyncUtils.getSyncManager()
                    .removeListener(this);
            com.galdetix.android.hashtags.b.a()
                    .b(this);
        }
    }

    @Override
    @NonNull
    public String toString() {
        return this.feed == null || !this.feed.isValid() ? super.toString()
                : this.feed.toString();
    }

    private FeedChange getLatestChange() {
        return this.feed.changeLog.getLatestChange();
    }

    List<com.galdetix.android.hierarchy.d> getGroupItems() {
        if (this.summaryItem != null)
            return this.summaryItem.collectAllItems();
        return new ArrayList<>();
    }

    /**
     * Applies the value to every child fo action. The result is true only when at least one exists
     * and all calls succeed. The feed's own visibility is set in either case.
     */
    @Override
    public boolean setVisible(boolean visible) {
        List actions = this
                .getChildActions(
                        fo.class);
        boolean result = !actions.isEmpty();
        for (fo action : (List<fo>) actions)
            result &= action.setVisible(visible);
        this.feed.setVisible(visible);
        return result;
    }

    /**
     * The button is shown only when the feed has chat. The options menu is invalidated only when
     * the visibility actually changes, and viewContext is cast to Activity for that.
     */
    private void updateChatButton() {
        if (this.chatButton != null) {
            // show/hide the chat button accordingly
            int expected = this.feed.hasChat() ? View.VISIBLE
                    : View.GONE;
            if (this.chatButton.getVisibility() != expected) {
                this.chatButton
                        .setVisibility(expected);
                ((Activity) this.viewContext)
                        .invalidateOptionsMenu();
            }
        }
    }

    /**
     * Shown only while hasUnread is set, which refreshImpl sets when a complete FileContent
     * exists.
     */
    private void updateGalleryButton() {
        if (this.galleryButton != null) {
            int expected = this.hasUnread
                    ? View.VISIBLE
                    : View.GONE;
            if (this.galleryButton
                    .getVisibility() != expected)
                this.galleryButton
                        .setVisibility(expected);
        }
    }

    /**
     * Creates a group titled from a string resource. The optional prefixes decide which items its
     * addItem accepts.
     */
    private MissionGroupListItem createGroupForResource(int resId, String imageUri,
                                                    String... UIDsFilter) {
        return new MissionGroupListItem(this,
                resId, imageUri, UIDsFilter);
    }

    private MissionGroupListItem createGroup(String title, String imageUri,
                                         String... UIDsFilter) {
        return new MissionGroupListItem(this, title, imageUri,
                UIDsFilter);
    }

    /**
     * Shared display state for the feed row. The background refresh fills it and applyRowState
     * reads it on the main thread.
     */
    private static class RowState {
        public boolean visible;
        public boolean expanded;
        public boolean showIcon;
        public Drawable icon;
        public int childCount;
        public boolean selected;
        public int unreadTotal;
        public boolean subscribed;
        int visibilityFlag;
        public int unreadCount = -1;

        public void runOnUi(Runnable r) {
            DataSyncUtils.runOnMainThread(r);
        }
    }

    /**
     * Holds the row's views. count and flag keep the unread count and password flag that
     * refreshRow last saw.
     */
    private static class ViewHolder {
        int count;
        boolean flag;
        ImageView icon;
        ImageView visibility;
        ImageView password;
        er visibilityDrawable;
        TextView title, description;
        FeedExtraView extra;
    }

    /**
     * A single named thread shared by every feed item, so row refreshes run one at a time in
     * submission order.
     */
    private static final ExecutorService EXTRA_REFRESH_EXECUTOR = Executors
            .newFixedThreadPool(1, new NamedThreadFactory(
                    LOG_TAG + "-ExtraRefresh"));

    /**
     * Groups come before non-groups. Among groups, the lower level comes first, and equal levels
     * fall back to the static t comparator of hierarchy class b. For example, the map-item group
     * (level 0) against the summary (1000) gives -1.
     */
    private static final Comparator<com.galdetix.android.hierarchy.d> HIERARCHY_COMPARATOR = new Comparator<com.galdetix.android.hierarchy.d>() {
        @Override
        public int compare(com.galdetix.android.hierarchy.d lhs,
                com.galdetix.android.hierarchy.d rhs) {
            MissionGroupListItem lhsGroup = lhs instanceof MissionGroupListItem
                    ? (MissionGroupListItem) lhs
                    : null;
            MissionGroupListItem rhsGroup = rhs instanceof MissionGroupListItem
                    ? (MissionGroupListItem) rhs
                    : null;
            if (lhsGroup != null && rhsGroup != null) {
                if (lhsGroup.getLevel() < rhsGroup
                        .getLevel())
                    return -1;
                else if (lhsGroup.getLevel() == rhsGroup
                        .getLevel())
                    return com.galdetix.android.hierarchy.b.t.compare(lhs, rhs);
                return 1;
            } else if (lhsGroup != null)
                return -1;
            else if (rhsGroup != null)
                return 1;
            return com.galdetix.android.hierarchy.b.t.compare(lhs, rhs);
        }
    };

    /**
     * The legacy sort that getSorts offers when the dashboard is off. b() returns its localized
     * label and c() its icon uri.
     */
    private static class HierarchyOrderSort extends com.galdetix.android.hierarchy.d.a {
        HierarchyOrderSort() {
            super(HIERARCHY_COMPARATOR);
        }

        public String b() {
            return DataSyncUtils.getLocalizedString(R.string.sort_hierarchy);
        }

        public String c() {
            return DataSyncUtils.getMapResourceUri(R.drawable.hierarchy_order_sort);
        }
    }

}
