/*
 * Builds the add-content menu for a subscribed feed and starts the selection flow for the option
 * the user picks. promptAddItem checks subscription, feed state and permission before any menu is
 * built, then registers a click listener whose branches start those flows. Two callbacks receive
 * the results. One takes plugin content sources and publishes their files and map items through
 * the feed's FeedPublishManager. The other takes chosen video connections and publishes each as a
 * network connection through the sync config, or as its alias files through the manager.
 */
package talvator.datasync;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import atak.core.ud;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.receiver.FileActivityReceiver;
import com.galdetix.android.datasync.view.dialog.UserLogDialog;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.toolbar.ToolManagerBroadcastReceiver;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import gov.tak.api.video.ConnectionEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Dialog for adding new content to a feed
 */
public class AddContentDialog implements
        com.galdetix.android.data.l.a, com.galdetix.android.video.f.a {

    private static final String TAG = "AddContentDialog";

    /**
     * Orders connection entries case-insensitively by the string each g() returns; since
     * Collections.sort is stable, entries that differ only by case keep their original relative
     * order.
     */
    private static final Comparator<ConnectionEntry> CONNECTION_NAME_COMPARATOR = new Comparator<ConnectionEntry>() {
        @Override
        public int compare(ConnectionEntry a, ConnectionEntry b) {
            return a.g().compareToIgnoreCase(b.g());
        }
    };

    private final MapView mapView;
    private final Context context;
    private final Feed feed;
    /**
     * Taken from feed.getProvider() once in the constructor; the file-selection branch and both
     * result callbacks publish through this same manager.
     */
    private final FeedPublishManager contentManager;

    public AddContentDialog(MapView mapView, Context context, Feed feed) {
        this.mapView = mapView;
        this.context = context;
        this.feed = feed;
        contentManager = feed.getProvider();
    }

    /**
     * Get a list of files in a directory recursive
     *
     * @param dir Directory
     * @return Files
     */
    private List<File> listFilesRecursive(File dir) {
        // Depth-first walk that returns only non-directory entries; directories are descended into
        // but never added themselves, and a directory with no children contributes nothing, so an
        // empty tree yields an empty list.
        List<File> files = new ArrayList<>();
        File[] children = dir.listFiles();
        if (!FileSystemUtils.isEmpty(children)) {
            for (File file : children) {
                if (file.isDirectory()) {
                    files.addAll(listFilesRecursive(file));
                } else {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * Pop up a menu to select video aliases from the active connections
     */
    private void promptVideoAlias() {
        // With no instance from ud.a() the method returns silently, without the empty-list toast
        // shown further down.
        ud videoService = ud.a();
        if (videoService == null)
            return;

        // Get video alias list excluding existing ones
        List<ConnectionEntry> aliases = videoService
                .h(null, false);
        // Entries whose v() is non-empty and already resolves to content in this feed are dropped;
        // null entries skip the check but stay in the list.
        for (int i = 0; i < aliases.size(); i++) {
            ConnectionEntry alias = aliases.get(i);
            if (alias == null)
                continue;
            // remove(i--) steps the index back so the element that shifts into slot i is checked
            // next: for [A, B, C] with B removed at i = 1, i becomes 0, the loop raises it to 1
            // and C is examined.
            if (!FileSystemUtils.isEmpty(alias.v())
                    && feed.getContent(alias.v()) != null) {
                // Already added
                aliases.remove(i--);
                continue;
            }
        }
        // Only when nothing is left after filtering does the user get a toast instead of the
        // picker.
        if (aliases.isEmpty()) {
            DataSyncUtils.showToastResource(R.string.no_videos_available);
            return;
        }

        // Sort by name
        Collections.sort(aliases, CONNECTION_NAME_COMPARATOR);

        // The filtered, sorted list goes to the picker with this dialog as the final argument; the
        // dialog implements the f.a interface whose a(List<ConnectionEntry>) handles the
        // selection.
        com.galdetix.android.video.f m = new com.galdetix.android.video.f(
                mapView);
        m.a(context.getString(R.string.add_video_alias),
                aliases, true, this);
    }

    /**
     * Pop up a menu to select which method to use for adding new content
     */
    public void promptAddItem() {
        // Three gates run in order before any menu is built: subscription, checkFeedState with
        // both flags true, and permission 2; each failure returns without a menu, and only the
        // permission gate shows a toast from this method.
        if (!feed.isSubscribed()) {
            Log.w(TAG, "promptAddItem no overlay or not in DB");
            return;
        }

        if (!DataSyncUtils.checkFeedState(feed,
                true, true))
            // Overlay not active
            return;

        // Ensure user has add permission
        if (!feed.hasPermission(2)) {
            DataSyncUtils.showToastResource(R.string.add_item_no_permission);
            return;
        }

        // The click listener below treats which values 0 to 7 as these eight registrations in this
        // order, so inserting or reordering one means renumbering every branch and the offset of 8
        // used for plugin sources.
        com.galdetix.android.gui.l d = new com.galdetix.android.gui.l(mapView, context);

        d.a(R.drawable.select_from_map,
                R.string.map_select);
        d.a(R.drawable.select_from_overlay,
                R.string.overlay_select);
        d.a(R.drawable.ic_download,
                R.string.file_select);
        d.a(R.drawable.ic_user_log,
                R.string.mission_user_log);
        d.a(R.drawable.ic_gallery,
                R.string.gallery);
        d.a(R.drawable.ic_video_alias,
                R.string.video_alias);
        d.a(R.drawable.ic_geofence,
                R.string.geofence);
        d.a(R.drawable.ic_users,
                R.string.invite);

        // Add any extra options provided by plugin components
        List<com.galdetix.android.data.l> sources = com.galdetix.android.data.j
                .b().e();
        // Only sources answering isSupported("Data Sync") are registered and kept, in the same
        // order, so dataSyncSources.get(which - 8) lines up with the extra entries; the list is
        // final because the anonymous listener reads it.
        final List<com.galdetix.android.data.l> dataSyncSources = new ArrayList<>();
        for (com.galdetix.android.data.l source : sources) {
            if (source.isSupported("Data Sync")) {
                d.b(source.getIcon(), source.getName());
                dataSyncSources.add(source);
            }
        }

        d.a(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Negative which values are ignored, so only non-negative positions reach the
                // branches.
                if (which < 0)
                    return;
                // The options bundle and callback intent are built on every click, but only
                // branches 0 and 6 hand them to the select tool; both carry the feed UID and
                // request multi-select.
                Bundle opts = new Bundle();
                opts.putString("feedUID", feed.getUid());
                opts.putBoolean("multiSelect", true);
                Intent fCallback = new Intent(
                        "com.galdetix.android.datasync.MAP_SELECT")
                                .putExtra("feedUID", feed.getUid());
                opts.putParcelable("callback", fCallback);
                if (which == 0) {
                    opts.putString("title", DataSyncUtils.getLocalizedString(
                            R.string.add_to_mission_name, feed.getName()));
                    ToolManagerBroadcastReceiver
                            .a().a(
                                    "DataSync_ContentSelectTool", opts);
                } else if (which == 1) {
                    FeedShare.selectFromOverlay(feed);
                } else if (which == 2) {
                    ImportUi.selectFiles(true, contentManager);
                } else if (which == 3) {
                    new UserLogDialog(mapView, context)
                            .setFeed(feed).show();
                } else if (which == 4) {
                    // Gallery selection
                    new FileActivityReceiver(mapView, feed,
                            contentManager).startContentPicker("image/*",
                                    R.string.install_gallery);
                } else if (which == 5) {
                    promptVideoAlias();
                } else if (which == 6) { // geofence
                    // This branch differs from branch 0 only by the geofence flags on both the
                    // callback intent and the bundle, its own title and an added prompt, then
                    // opens the same DataSync_ContentSelectTool.
                    fCallback.putExtra("geofence", true);
                    opts.putString("title", context.getString(
                            R.string.add_geofence_to_mission, feed.name));
                    opts.putString("prompt", context.getString(
                            R.string.geofence_multiselect_prompt));
                    opts.putBoolean("geofence", true);
                    ToolManagerBroadcastReceiver
                            .a().a(
                                    "DataSync_ContentSelectTool", opts);
                } else if (which == 7) {
                    new FeedExporter(mapView,
                            context).show(feed);
                } else {
                    // Plugin data sources
                    int idx = which - 8;
                    if (idx < dataSyncSources.size()) {
                        Bundle args = new Bundle();
                        // The source gets the feed name as "mission", its server UID as "server",
                        // and this dialog as the callback for the selected paths.
                        args.putString("mission", feed.name);
                        args.putString("server", feed.serverUid);
                        dataSyncSources.get(idx)
                                .addContent("Data Sync", args,
                                        AddContentDialog.this);
                    }
                }
            }
        });

        // Show menu
        d.a(R.string.add_items,
                R.string.choose_selection_method, true);
    }

    /**
     * Callback for {@link com.galdetix.android.data.l} invoked when content is selected
     *
     * @param source Content source
     * @param files  Content paths
     */
    @Override
    public void a(com.galdetix.android.data.l source, List<String> files) {
        // Each path is resolved two ways independently: as a file, kept only when it is a regular
        // file, and as a map item, kept when one is found, so one path may feed both lists, either
        // or neither. Both publish calls then run even if a list is empty, files first.
        List<File> regFiles = new ArrayList<>();
        List<am> items = new ArrayList<>();
        for (String path : files) {
            Log.d(TAG, source.getName() + " add content: " + path);
            File file = com.galdetix.android.data.q
                    .b(path);
            if (FileSystemUtils.isFile(file))
                regFiles.add(file);
            // Map item
            am item = com.galdetix.android.data.q
                    .a(mapView, path);
            if (item != null)
                items.add(item);
        }
        // Import files into repository and send to mission
        contentManager.publishFiles(regFiles);

        // Publish map items to mission
        contentManager.publishItems(items);

        // Refresh UI
        ((View) mapView).post(
                new Runnable() {
                    @Override
                    public void run() {
                        // The refresh is posted through the map view, cast to View, so
                        // FeedRefresh.refresh runs on that view's UI thread after both publish
                        // calls have been issued.
                        FeedRefresh.refresh(
                                feed);
                    }
                });
    }

    /**
     * Callback from {@link com.galdetix.android.video.f} when a video alias is selected
     *
     * @param connEntries Selected connection entries
     */
    public void a(List<ConnectionEntry> connEntries) {
        // One try block spans the whole loop, so an exception from any entry stops the remaining
        // entries and is only logged.
        try {
            for (ConnectionEntry entry : connEntries) {
                // Entries for which A() returns true are published as connections through the sync
                // config rather than through contentManager.
                if (entry.A()) {
                    // Publish network alias
                    DataSyncUtils.getSyncConfig()
                            .publishConnection(feed, entry);
                } else {
                    // File alias - publish .pref
                    String path = entry.o();
                    // Entries whose o() path is empty or does not exist are skipped silently and
                    // the loop moves on.
                    if (FileSystemUtils.isEmpty(path))
                        continue;
                    File prefFile = new File(path);
                    if (!prefFile.exists())
                        continue;
                    // A directory is published as the flat list of every file beneath it, found by
                    // listFilesRecursive; a plain file is published alone.
                    if (prefFile.isDirectory()) {
                        // Add individual files
                        contentManager.publishFiles(
                                listFilesRecursive(prefFile));
                    } else {
                        // Add single file
                        contentManager.publishFile(prefFile);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to publish video alias", e);
        }
    }
}
