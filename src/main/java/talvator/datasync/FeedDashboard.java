/*
 * Builds one reusable dashboard view for a single feed and refreshes it from a background worker.
 * The constructor inflates the layout once and routes every button to onClick and every list row
 * to onItemClick. bind attaches a FeedListItem and its Feed, then refreshIfCurrent hands the work
 * to refreshThread, whose task runs reloadContent to gather counts and preview entries off the UI
 * thread. reloadContent passes these to applyContent, which posts a Runnable that writes them into
 * the views and may start thumbThread to load the newest image. bind must run before clicks do
 * anything, because onClick returns while feed is null.
 */
package talvator.datasync;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import atak.core.anw;
import atak.core.fj;
import atak.core.fl;

import com.galdetix.android.chat.ChatManagerMapComponent;
import com.galdetix.android.datasync.DataSyncMapComponent;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.view.FeedContentView;
import com.galdetix.android.hierarchy.HierarchyListReceiver;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.model.json.FileContent;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A mission dashboard detailing content in mission
 */
public class FeedDashboard implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = "FeedDashboard";
    /**
     * Cache directory under the data sync temp folder, passed to DataSyncUtils.getThumbnail so
     * loaded thumbnails can be cached there.
     */
    private static final File THUMB_CACHE_DIR = new File(
            DataSyncMapComponent.TEMP_DIR, ".thumbcache");

    private final MapView mapView;
    private final Context context;
    private final View dashboardView;
    private final ImageView thumbView;
    private final ImageView iconView;
    /**
     * These badge drawables are created once and reused on every refresh; only their counts
     * change. logsIcon shows the chat count, chatIcon the chat room's unread count, and unreadIcon
     * the feed's unread total.
     */
    private final BadgeDrawable logsIcon, chatIcon, unreadIcon;

    /**
     * Backs the feed list; applyContent gives it the current feed on each refresh, and onItemClick
     * reads rows back through getItem.
     */
    private final FeedChangeAdapter itemAdapter;

    private final CheckBox showNonFeedCheckBox;

    /**
     * The bound list item, compared by reference in bind and refreshIfCurrent; reloadContent
     * dereferences it without a null check, which holds because refreshIfCurrent only triggers a
     * reload when it is non-null.
     */
    private FeedListItem missionManager;
    private Feed feed;
    /**
     * Source file of the thumbnail currently shown. It is written inside the UI Runnable in
     * applyContent and read by thumbThread, so it must be set before thumbThread is started.
     */
    private File thumbFile;
    /**
     * Last loaded bitmap, re-applied when a refresh finds the same thumbnail file so that the
     * image is not loaded again.
     */
    private Bitmap thumbnail;

    // Reloads the dashboard content in the background
    private final anw refreshThread = new anw(
            "feed-dashboard", () -> {
        // Each run reloads everything and then sleeps one second, so a single run of this task
        // always takes at least that long.
        reloadContent();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ignore) {
        }
    });

    // Used only when the thumbnail changes
    private final anw thumbThread = new anw(
            "DataSync-DashboardThumb", () -> {
        // Both fields must be set; applyContent assigns thumbFile just before it starts this
        // thread.
        if (feed != null && thumbFile != null) {

            // The bitmap comes back through the callback, which hands it to setThumbnail; that
            // method stores it in thumbnail and swaps the visibility of the thumbnail and icon
            // views.
            DataSyncUtils.getThumbnail(
                    thumbFile, 300, THUMB_CACHE_DIR,
                    new DataSyncUtils.ThumbnailCallback() {
                        @Override
                        public void onThumbnailLoaded(Bitmap bmp) {
                            setThumbnail(bmp);
                        }
                    });

            // Each run lasts at least half a second after the request; any exception from the
            // sleep is swallowed.
            try {
                Thread.sleep(500);
            } catch (Exception ignore) {
            }
        }
    });

    public FeedDashboard(MapView mapView, Context context) {
        this.mapView = mapView;
        this.context = context;

        // The layout is inflated only here, so every feed bound later reuses the same views and
        // listeners.
        dashboardView = DataSyncUtils.inflateView(R.layout.datasync_mission_dashboard);

        thumbView = dashboardView.findViewById(R.id.mission_images_thumb);
        iconView = dashboardView.findViewById(R.id.mission_images_icon);

        logsIcon = new BadgeDrawable(context, R.drawable.ic_details);
        chatIcon = new BadgeDrawable(context, R.drawable.ic_menu_chat);
        unreadIcon = new BadgeDrawable(context, R.drawable.ic_details);

        ListView feedListView = dashboardView.findViewById(R.id.mission_feed);
        // Rows of this list are wired to onItemClick, which marks an item read or routes to it.
        itemAdapter = new FeedChangeAdapter(mapView, context, feedListView);
        feedListView.setAdapter(itemAdapter);
        feedListView.setOnItemClickListener(this);

        // Clicks on the checkbox reach onClick, which saves its state under the preference that
        // reloadContent reads back.
        showNonFeedCheckBox = dashboardView.findViewById(R.id.showNonFeedContent);
        showNonFeedCheckBox.setOnClickListener(this);

        // All of these ids, plus chatnext and close below, are handled by the id branches in
        // onClick.
        dashboardView.findViewById(R.id.mission_nav).setOnClickListener(this);
        dashboardView.findViewById(R.id.mission_search).setOnClickListener(this);
        dashboardView.findViewById(R.id.mission_settings).setOnClickListener(this);
        dashboardView.findViewById(R.id.mission_sync).setOnClickListener(this);
        dashboardView.findViewById(R.id.mission_unread).setOnClickListener(this);
        dashboardView.findViewById(R.id.mission_cot).setOnClickListener(this);
        dashboardView.findViewById(R.id.mission_files).setOnClickListener(this);
        dashboardView.findViewById(R.id.mission_images).setOnClickListener(this);
        dashboardView.findViewById(R.id.mission_logs).setOnClickListener(this);
        dashboardView.findViewById(R.id.view_chat).setOnClickListener(this);
        dashboardView.findViewById(R.id.view_logs).setOnClickListener(this);
        dashboardView.findViewById(R.id.add_to_mission).setOnClickListener(this);
        dashboardView.findViewById(R.id.mission_timeline).setOnClickListener(this);
        dashboardView.findViewById(R.id.visibility_manager).setOnClickListener(this);

        dashboardView.findViewById(R.id.chatnext).setOnClickListener(this);

        dashboardView.findViewById(R.id.close).setOnClickListener(this);
    }

    /**
     * Does nothing when there are no unread items. The message picks the singular or plural count
     * string: for example, 1 unread uses item_count with 1, and 5 unread uses items_count with 5.
     * Only the Yes button changes state; Cancel just closes the dialog.
     */
    private void showMarkReadDialog() {
        final int unreadCount = feed.getUnreadTotal();
        if (unreadCount < 1)
            return;
        DialogBuilder b = new DialogBuilder();
        b.setIcon(R.drawable.ic_details);
        b.setTitle(R.string.mark_read);
        b.setMessageFormat(R.string.mark_read_msg,
                DataSyncUtils.getLocalizedString(
                        unreadCount == 1 ? R.string.item_count
                                : R.string.items_count,
                        unreadCount));
        b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Mark all items as read

                feed.markAllRead();
                // After every item is marked read, the feed is notified of the update before the
                // data sync tool is stopped.
                feed.notifyUpdate();

                DataSyncUtils.stopDataSyncTool();
            }
        });
        b.setNegativeButton(R.string.cancel, null);
        b.show();
    }

    /**
     * Shows the badge with the chat room's unread count from the receiver only when the feed has
     * chat; otherwise it hides both the icon and its container. parent may be null, in which case
     * only the icon changes.
     */
    public static void bindFeedIcon(Feed feed, View parent,
            ImageView iconView, BadgeDrawable badge) {
        if (feed.hasChat()) {
            badge.setCount(DataSyncUtils.getReceiver().getUnreadCount(feed.chatRoom));
            iconView.setImageDrawable(badge);
            iconView.setVisibility(View.VISIBLE);
            if (parent != null)
                parent.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
            if (parent != null)
                parent.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on refreshThread. It reads all data and computes the counts here, then only posts the
     * results to the UI thread through applyContent.
     */
    private void reloadContent() {
        final boolean showNonFeed = DataSyncPreferences.getBoolean2("datasyncShowNonFeedContent",
                true);
        // The checkbox must be updated on the UI thread, so its change is posted rather than
        // applied here.
        DataSyncUtils.postRunnable(() -> showNonFeedCheckBox.setChecked(showNonFeed));

        // Only reload if we're still viewing this mission
        com.galdetix.android.hierarchy.b m = missionManager.getHierarchyListener();
        // A missing listener does not block the reload; the reload stops only when a listener
        // exists and returns some object other than missionManager.
        if (m != null && m.c(true) != missionManager)
            return;

        // Gather all feed data for the dashboard
        String description = feed.getDescription();
        int txCount = missionManager.getPendingDownloadCount();
        Drawable icon = feed.getIcon();
        int itemCount = 0, itemUnread = 0;
        int fileCount = 0, fileUnread = 0, imageCount = 0, imageUnread = 0;
        List<ChangeData> items = new ArrayList<>();
        // Working on a copy means the sort below does not reorder the list returned by feed.u().
        List<ChangeData> changes = new ArrayList<>(feed.u());
        List<ChangeData> nonFeed = new ArrayList<>();
        Collections.sort(changes, SortedHierarchyList.timeComparator);
        // After sorting by time, only the first two feed entries become previews, but every feed
        // entry is counted. Non-feed entries are set aside and later counted with the files.
        for (ChangeData change : changes) {
            if (!change.isNonFeedContent()) {
                if (items.size() < 2)
                    items.add(change);
                if (change.isUnread())
                    itemUnread++;
                itemCount++;
            } else {
                nonFeed.add(change);
            }
        }
        // Up to 2 file/log entries follow the feed items in the same list
        final int fileItemLimit = Math.min(2, itemCount) + 2;

        List<FileContent> files = feed.getFiles();
        List<ChangeData> timeline = new ArrayList<>();
        // Files, logs and non-feed changes are merged and sorted again, so non-feed content adds
        // to fileCount and fileUnread rather than itemCount.
        timeline.addAll(files);
        timeline.addAll(feed.getLogs());
        timeline.addAll(nonFeed);
        Collections.sort(timeline, SortedHierarchyList.timeComparator);
        for (ChangeData ct : timeline) {
            // Skip image files, these get their own tab
            if (ct instanceof FileContent && ((FileContent) ct).isImage())
                continue;

            // Entries past the limit are still counted even though they are not previewed.
            if (items.size() < fileItemLimit)
                items.add(ct);
            if (ct.isUnread())
                fileUnread++;
            ++fileCount;
        }

        // Grab the latest image file thumbnail
        ChangeData lastThumbMfile = null;
        File thumb = null;
        // Only image files whose local file exists are counted, so imageCount can be lower than
        // the number of image entries. The newest one by timestamp supplies the thumbnail; because
        // the comparison is strict, a tie keeps the earlier file.
        for (FileContent c : files) {
            if (!c.isImage())
                continue;
            File cf = c.getLocalFile();
            if (!FileSystemUtils.isFile(cf))
                continue;
            ++imageCount;
            if (c.isUnread())
                ++imageUnread;
            if (lastThumbMfile == null ||
                    lastThumbMfile.getTimestamp() < c.getTimestamp()) {
                lastThumbMfile = c;
                thumb = cf;
            }
        }

        final int logCount2 = feed.getLogCount();
        final int chatCount2 = feed.getChatCount();

        // The feed's unread total becomes tlCount, which sets the badge on the timeline button.
        applyContent(icon, txCount,
                description, items, itemCount, itemUnread, fileCount, fileUnread,
                logCount2, chatCount2, imageCount, imageUnread, missionManager.getPendingTracker(),
                feed.getUnreadTotal(), thumb);
    }

    /**
     * Called from the thumbnail callback, from the UI Runnable and from bind. A null bitmap shows
     * the feed icon in place of the thumbnail.
     */
    private void setThumbnail(Bitmap bmp) {
        thumbnail = bmp;
        thumbView.setImageBitmap(thumbnail);
        if (bmp != null) {
            thumbView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
        } else {
            thumbView.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the count in parentheses, for example "(7)". The unread label appears only when unread
     * is above zero.
     */
    private void setCountText(int countTextId, int count,
            int unreadId, int unread) {
        TextView numTV = dashboardView.findViewById(countTextId);
        TextView unreadTV = dashboardView.findViewById(unreadId);
        numTV.setText("(" + count + ")");
        if (unread > 0) {
            unreadTV.setText(String.valueOf(unread));
            unreadTV.setVisibility(View.VISIBLE); 
        } else
            unreadTV.setVisibility(View.GONE);
    }
    
    /**
     * Acts only when the button is not null, the details_badge layer drawable loads, and the
     * lookup result for uid is an instance of t; in every other case the button is left unchanged.
     */
    private static void applyDetailsBadge(ImageButton iv, String uid) {
        if(iv != null) {
            View mv = DataSyncUtils.mapView;
            LayerDrawable badge = (LayerDrawable) mv.getResources()
                    .getDrawable(com.galdetix.android.datasync.plugin.R.drawable.details_badge);
            if(badge != null) {
                com.galdetix.android.contact.c item = com.galdetix.android.contact.n.a().b(uid);
                if(item instanceof com.galdetix.android.contact.t) {
                    com.galdetix.android.contact.t c = (com.galdetix.android.contact.t) item;
                    int type = c.b(c.g("connector.geochat"));
                    com.galdetix.android.tools.a.a(mv.getContext())
                            .a(badge, iv.getDrawable(), type, item.k());
                    iv.setImageDrawable(badge);
                }
            }
        }
    }

    /**
     * Splits items on the calling thread and posts a single Runnable that performs every view
     * update on the UI thread.
     */
    private void applyContent(final Drawable icon, final int txCount,
            final String description,
            final List<ChangeData> items, final int itemCount, final int itemUnread,
            final int fileCount, final int fileUnread,
            final int logCount, final int chatCount,
            final int picCount, final int picUnread,
            final PendingTransferManager pm, final int tlCount,
            final File thumb) {

        // items holds the feed items first, then the file/log entries
        final int mapItemEnd = Math.min(2, itemCount);
        // items holds up to two feed entries, then the timeline entries. With itemCount 5 and four
        // items, mapItems covers indices 0 to 2 and fileItems covers 2 to 4; with itemCount 0,
        // every entry goes to fileItems.
        final List<ChangeData> mapItems = items.subList(0, mapItemEnd);
        final List<ChangeData> fileItems = items.subList(mapItemEnd, items.size());

        DataSyncUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Mission name
                TextView nameTV = dashboardView.findViewById(R.id.mission_name);
                nameTV.setText(feed.getName());

                // Mission description (if any) OR current download progress
                TextView descrTV = dashboardView.findViewById(R.id.mission_description);
                String desc = description;
                // While downloads are pending, the description is replaced by progress. For
                // example, a total of 10 with txCount 3 formats as 7 of 10.
                if (txCount > 0) {
                    int total = missionManager.getPendingTotal();
                    desc = DataSyncUtils.getLocalizedString(
                            R.string.status_progress_msg_short, total - txCount, total);
                }
                if (!FileSystemUtils.isEmpty(desc)) {
                    descrTV.setText(desc);
                    descrTV.setVisibility(View.VISIBLE);
                } else {
                    descrTV.setVisibility(View.GONE);
                }

                // Mission overall status
                ImageView statusIV = dashboardView.findViewById(R.id.mission_status);
                statusIV.setImageDrawable(icon);

                FeedContentView mapItemsView = dashboardView
                        .findViewById(R.id.map_items_view);
                View mapItemsEmpty = dashboardView
                        .findViewById(R.id.map_items_view_empty);

                // An empty preview list shows its placeholder view in place of the content view.
                if (FileSystemUtils.isEmpty(mapItems)) {
                    mapItemsEmpty.setVisibility(View.VISIBLE);
                    mapItemsView.setVisibility(View.GONE);
                } else {
                    mapItemsEmpty.setVisibility(View.GONE);
                    mapItemsView.setVisibility(View.VISIBLE);
                    mapItemsView.setContent(mapItems);
                }

                FeedContentView filesView = dashboardView
                        .findViewById(R.id.files_view);
                View filesViewEmpty = dashboardView
                        .findViewById(R.id.files_view_empty);

                if (FileSystemUtils.isEmpty(fileItems)) {
                    filesViewEmpty.setVisibility(View.VISIBLE);
                    filesView.setVisibility(View.GONE);
                } else {
                    filesViewEmpty.setVisibility(View.GONE);
                    filesView.setVisibility(View.VISIBLE);
                    filesView.setContent(fileItems);
                }

                // Item/file/log/image count
                setCountText(R.id.mission_items_count, itemCount,
                        R.id.mission_items_unread, itemUnread);
                setCountText(R.id.mission_files_count, fileCount,
                        R.id.mission_files_unread, fileUnread);
                // The logs row takes chatCount as its unread figure, which is the same value shown
                // on logsIcon below.
                setCountText(R.id.mission_logs_count, logCount,
                        R.id.mission_logs_unread, chatCount);
                setCountText(R.id.mission_images_count, picCount,
                        R.id.mission_images_unread, picUnread);

                // Download/pending icon
                Drawable txIc = pm.getIcon();
                ImageButton syncBtn = dashboardView.findViewById(R.id.mission_sync);
                syncBtn.setImageDrawable(txIc);

                // Timeline
                ImageButton tlBtn = dashboardView.findViewById(R.id.mission_unread);
                // The timeline button is shown, badged with the unread total, only when that total
                // is positive.
                if (tlCount > 0) {
                    unreadIcon.setCount(tlCount);
                    tlBtn.setImageDrawable(unreadIcon);
                    tlBtn.setVisibility(View.VISIBLE);
                } else
                    tlBtn.setVisibility(View.GONE);

                // A temporary feed is refreshed on every apply, and only temporary feeds show the
                // add-to-mission button.
                boolean temp = feed.isTemporary();
                if (temp)
                    feed.refreshTemporary();

                dashboardView.findViewById(R.id.add_to_mission)
                        .setVisibility(temp ? View.VISIBLE : View.GONE);

                // Update thumbnail if necessary
                if (thumb != null && thumb.exists()) {
                    // The new File is compared by reference with the last one. A different object
                    // stores the new file and starts thumbThread, while the same object re-applies
                    // the cached bitmap. With no existing file, the icon is shown.
                    if (thumb != thumbFile) {
                        thumbFile = thumb;
                        thumbThread.a();
                    } else {
                        setThumbnail(thumbnail);
                    }
                } else {
                    thumbFile = null;
                    setThumbnail(null);
                }

                // Update log/chat message count
                ImageView logIV = dashboardView.findViewById(R.id.view_logs_icon);
                logsIcon.setCount(chatCount);
                logIV.setImageDrawable(logsIcon);

                // User chat
                View view = dashboardView.findViewById(R.id.view_chat);
                ImageView chatIV = dashboardView.findViewById(R.id.view_chat_icon);
                bindFeedIcon(feed, view, chatIV, chatIcon);

                // Pending changes
                itemAdapter.setFeed(feed);

                // hide or replace some buttons based on the screen size
                Resources res = ((View) mapView).getContext().getResources();
                // Only tablets reach this branch. The preference value "33" gives one third, "25"
                // gives one quarter, and any other value gives one half. Portrait, or landscape at
                // one half, shows mission_logs and hides view_logs; landscape at one third or one
                // quarter swaps them.
                if (res.getBoolean(com.galdetix.android.datasync.plugin.R.bool.isTablet)) {
                    double width_height = 0.5d;
                    if (DataSyncPreferences.getString2("overlay_manager_width_height", "50").equals("33"))
                        width_height = 0.33333333333333333d;
                    else if (DataSyncPreferences.getString2("overlay_manager_width_height", "50").equals("25"))
                        width_height = 0.25d;

                    View missionLogs = dashboardView.findViewById(R.id.mission_logs);
                    View viewLogs = dashboardView.findViewById(R.id.view_logs);

                    int orientation = res.getConfiguration().orientation;
                    if ((orientation == Configuration.ORIENTATION_LANDSCAPE && width_height >= 0.4d)
                            || orientation == Configuration.ORIENTATION_PORTRAIT) {
                        missionLogs.setVisibility(View.VISIBLE);
                        viewLogs.setVisibility(View.GONE);
                    } else {
                        missionLogs.setVisibility(View.GONE);
                        viewLogs.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks before bind has set a feed are ignored.
        if (feed == null)
            return;
        int id = v.getId();
        if (id == R.id.mission_nav) {
            com.galdetix.android.hierarchy.b m = missionManager.getHierarchyListener();
            if (m != null)
                m.s();
        } else if (id == R.id.mission_search) {
            // Search items in the manager
            Intent i = DataSyncUtils.createManageHierarchyIntent(feed.getPath());
            i.putExtra("hier_mode", HierarchyListReceiver.a.c);
            AtakBroadcast.a().a(i);
        } else if (id == R.id.mission_settings) {
            // Edit mission settings
            new FeedDetailsDialog(mapView, context, feed).showDefault();
        } else if (id == R.id.mission_sync) {
            // Force a full mission sync
            missionManager.requestFullSync(true);
        } else if (id == R.id.mission_unread) {
            showMarkReadDialog();
        } else if (id == R.id.mission_cot) {
            // The overlay is looked up by its localized title, and a false result shows a toast
            // saying that content is missing.
            if (!missionManager.openOverlay(
                    context.getString(R.string.map_items)))
                DataSyncUtils.showToastResource(
                        R.string.mission_gallery_no_cot);
        } else if (id == R.id.mission_files) {
            if (!missionManager.openOverlay(
                    context.getString(R.string.files)))
                DataSyncUtils.showToastResource(
                        R.string.mission_gallery_no_files);
        } else if (id == R.id.mission_images) {
            // Open dialog showing images in mission
            missionManager.showGalleryView(true);
        } else if (id == R.id.view_chat) {
            // Open user chat
            feed.openChatRoom();
        } else if (id == R.id.mission_logs || id == R.id.view_logs) {
            // Displays log messages in mission
            missionManager
                    .openOverlay(context.getString(R.string.mission_logs));
        } else if (id == R.id.add_to_mission) {
            // Add a marker, file, or chat to mission
            new AddContentDialog(mapView, context, feed).promptAddItem();
        } else if (id == R.id.mission_timeline) {
            // Open timeline view
            FeedRefresh.openFeed(feed);
            // The feed is opened first, and then the hierarchy is closed through a broadcast
            // intent.
            AtakBroadcast.a().a(new Intent("com.galdetix.android.maps.CLOSE_HIERARCHY"));
        } else if (id == R.id.close) {
            AtakBroadcast.a().a(new Intent("com.galdetix.android.maps.CLOSE_HIERARCHY"));
        } else if (id == R.id.showNonFeedContent) {
            // Saves the checkbox under the same key that reloadContent reads, so the next reload
            // shows the saved state.
            DataSyncPreferences.set2("datasyncShowNonFeedContent", showNonFeedCheckBox.isChecked());
            com.galdetix.android.maps.visibility.d.a().c();
        } else if (id == R.id.chatnext) {
            ChatManagerMapComponent.b().a(feed.uid, feed.name,
                    feed.uid, true, false, new ChatManagerMapComponent.b(feed.uid));
        } else if (id == R.id.visibility_manager) {
            new VisibilityDialog(feed).showDialog();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // A click on an unread item only marks it read, together with any FeedChange entries
        // related to it by content uid, then notifies the feed, stops the tool and returns.
        // Routing to the item happens only when setUnread(false) returns false.
        ChangeData c = (ChangeData) itemAdapter
                .getItem(position);
        if (c != null) {
            // Mark the item as read
            if (c.setUnread(false)) {

                if (c instanceof FeedChange) {
                    // Mark any related items as read
                    for (FeedChange rt : feed.changeLog.getRelated(((FeedChange) c).getContentUid())) {
                        rt.setUnread(false);
                    }
                }
                feed.notifyUpdate();
                DataSyncUtils
                        .stopDataSyncTool();
                return;
            }

            // Route to item
            com.galdetix.android.hierarchy.d c2 = ItemLookup
                    .create(missionManager, c);
            if (c2 != null) {
                fl s = c2
                        .getAction(fl.class);
                // goTo(false) on the fj action runs only when that action exists and the fl action
                // is either missing or its b() returns false.
                if ((s == null || !s.b())
                        && c2.getAction(fj.class) != null) {
                    c2.getAction(fj.class).goTo(false);
                }
            }
        }
    }

    /**
     * Returns null for a null item. Binding a different item switches the feed and clears the
     * thumbnail, so the previous feed's image is not shown; rebinding the same item keeps both. A
     * refresh is requested in either case, and the same view is always returned.
     */
    View bind(FeedListItem dashboard) {
        if (dashboard == null)
            return null;
        if (missionManager != dashboard) {
            missionManager = dashboard;
            feed = dashboard.getFeed();
            setThumbnail(null);
        }
        refreshIfCurrent(missionManager);
        return dashboardView;
    }

    /**
     * Requests a reload only for the item that is currently bound, compared by reference, and only
     * while a server manager exists; calls for any other item are ignored.
     */
    public void refreshIfCurrent(FeedListItem dashboard) {
        if (missionManager != null && missionManager == dashboard
                && DataSyncUtils
                        .getServerManager() != null)
            refreshThread.a();
    }
}
