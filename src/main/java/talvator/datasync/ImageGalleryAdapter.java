/*
 * Supplies a grid of feed file attachments: d() wraps the listener's FileContent entries in cached
 * GalleryFileItem objects, filters and sorts them, and posts the result into items, which
 * getCount, getItem and getView read under its lock. getView binds each cell, picks an image or
 * video thumbnail loader by filename, and ties a checkbox to selectedPaths while multi-select is
 * on. enterSelectMode and finishMultiSelect bracket a selection that ends in a send, an export or
 * a confirmed delete. a(View) must run before these, since they use the buttons, spinner and sort
 * adapter it looks up.
 */
package talvator.datasync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import atak.core.anw;
import atak.core.fm;
import atak.core.ft;
import atak.core.fv;
import atak.core.lk;
import atak.core.lu;
import atak.core.mq;
import atak.core.mv;
import atak.core.vl;

import com.galdetix.android.attachment.DeleteAfterSendCallback;
import com.galdetix.android.attachment.export.AttachmentExportMarshal;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.view.AvailabilityStateView;
import com.galdetix.android.filesystem.ResourceFile;
import com.galdetix.android.hierarchy.SortSpinner;
import com.galdetix.android.image.ImageDropDownReceiver;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionpackage.MissionPackageMapComponent;
import com.galdetix.android.missionpackage.file.MissionPackageManifest;
import com.galdetix.android.missionpackage.file.NameValuePair;
import com.galdetix.android.util.ap;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;

/**
 * Handles file access and items in the image gallery grid
 *
 * Specific to gallery layout and UI interaction.
 */
class ImageGalleryAdapter extends com.galdetix.android.image.i
        implements View.OnClickListener {
    private static final String TAG = "ImageGalleryAdapter";

    /**
     * Appended to a file's full path to find its auxiliary XML sidecar, and also used by
     * AuxFileFilter to keep such sidecars out of the grid.
     */
    private static final String AUX_XML_SUFFIX = ".aux.xml";

    /**
     * Directory of PNG thumbnails; getView looks here for a file named from vl.a of the item's i()
     * value to decide whether to blank the cell first.
     */
    private static final File CACHE_DIR = FileSystemUtils.getItem("attachments/.cache/");
    /**
     * Shared loaders reused by every cell; getView passes one of them to a() depending on which
     * filename filter accepts the item.
     */
    private static final com.galdetix.android.image.i.a<GalleryFileItem> IMAGE_THUMBNAILER
        = new ImageThumbnailLoader();
    private static final com.galdetix.android.image.i.a<GalleryFileItem> VIDEO_THUMBNAILER
        = new VideoThumbnailLoader();

    private final MapView mapView;
    private final Context viewContext;
    private final Context context;

    /**
     * Current filtered and sorted grid contents, replaced as a whole in the Runnable posted by d()
     * and read under its own lock by getCount, getItem, g() and h().
     */
    private final List<GalleryFileItem> items = new ArrayList<>();
    /**
     * Holds the c() strings of checked cells; a contains check before each add keeps every path
     * here once, and the list is emptied whenever multi-select turns on or off.
     */
    private final List<String> selectedPaths = new ArrayList<>();

    private final FeedListItem feedSource;
    private final Feed feed;

    private final GalleryListItem listener;
    private boolean multiSelectActive;
    private Button doneButton;
    private Button cancelButton;
    /**
     * True when items outside the field of view are filtered out; setFovFilter flips it and d()
     * reads it to add the ft filter or call a(ft.class).
     */
    private boolean fovFilterEnabled;
    private SortSpinner.a sortAdapter;
    private SortSpinner sortSpinner;
    private final List<com.galdetix.android.missionapi.model.json.FileContent>
            feedEntries = new ArrayList<>();
    /**
     * Starts at NAME; setSortMode returns early when asked for the mode already set, which stops
     * the spinner listener and setSortMode from re-triggering each other.
     */
    private SortMode sortMode = SortMode.NAME;
    /**
     * Set in enterSelectMode and still read by finishMultiSelect after exitMultiSelect, because
     * exitMultiSelect does not reset it.
     */
    private GalleryAction selectAction;
    /**
     * Number of feed entries seen by the last d() pass before filtering, or -1 until the first
     * pass has posted its result.
     */
    private int totalCount = -1;

    /**
     * Keeps one GalleryFileItem per FileContent across d() passes, so each pass refreshes an
     * existing wrapper instead of building a new one.
     */
    ConcurrentHashMap<com.galdetix.android.missionapi.model.json.FileContent, GalleryFileItem> itemCache = new ConcurrentHashMap<>();

    /**
     * context supplies string resources, while viewContext, taken from the map view, backs
     * dialogs, drawables and the export marshal.
     */
    ImageGalleryAdapter(MapView mapView, Context context, FeedListItem feedListItem,
            GalleryListItem listener) {
        super(mapView, null, true);
        this.mapView = mapView;
        this.viewContext = mapView.getContext();
        this.context = context;
        this.feed = feedListItem.getFeed();
        this.feedSource = feedListItem;
        this.listener = listener;
        super.c.a(false);
    }

    /**
     * Clear the user's selected items
     */
    private void clearSelection() {
        selectedPaths.clear();
    }

    /**
     * Called once the user has chosen an action to perform on
     * one or more selected items
     */
    private void exitMultiSelect() {
        // The selection is cleared here and again inside setMultiSelect when the mode changes, so
        // any caller that needs the selected files must read them before calling this.
        clearSelection();
        setMultiSelect(false);

        // Hide done/cancel buttons and show sort spinner again
        doneButton.setText(R.string.done);
        // The done label is first reset to the default, undoing the action-specific text set in
        // enterSelectMode.
        doneButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        sortSpinner.setVisibility(View.VISIBLE);

        if (listener != null)
            listener.updateViews();
    }

    /**
     * Perform a file export action for the given array of files
     *
     * @param files Filtered files
     */
    private void exportFiles(File[] files) {
        // The list is raw because it holds exportables; each sidecar is queued just before its
        // file, so two files where one has a sidecar give three exportables but a logged count of
        // two.
        List exportable = new ArrayList<>();
        int fileCount = 0;

        for (File file : files) {
            File auxFile = findAuxFile(file);
            if (auxFile != null)
                exportable.add(new AttachmentExportMarshal.FileExportable(auxFile));
            exportable.add(new AttachmentExportMarshal.FileExportable(file));
            fileCount++;
        }
        // Any exception from building or running the marshal is logged, not rethrown, so the
        // caller sees no failure.
        if (fileCount > 0) {
            Log.d(TAG, "Exporting file count: " + fileCount);
            try {
                AttachmentExportMarshal marshal = new AttachmentExportMarshal(
                        viewContext);
                marshal.execute(exportable);
            } catch (Exception e) {
                Log.e(TAG, "Failed to export", e);
            }
        } else
            Log.w(TAG, "Cannot export empty list");
    }

    /**
     * Perform some action on an array of files
     *
     * @param files Filtered array of files
     */
    private void performSelectAction(File[] files, GalleryAction atype) {
        // An empty array returns at once; only SEND and EXPORT are dispatched here, because
        // finishMultiSelect routes DELETE through confirmDelete instead.
        if (files.length == 0)
            return;

        switch (atype) {
            case SEND:
                sendFiles(files);
                break;
            case EXPORT:
                exportFiles(files);
                break;
        }
    }

    /**
     * Find the auxiliary XML file that belongs to a file
     *
     * @param file File attachment
     * @return Aux XML file or null if not found
     */
    private File findAuxFile(File file) {
        // Sidecars are looked for only on files the g.b filter accepts; for an accepted
        // /data/map.tif the lookup is /data/map.tif.aux.xml, which is returned only if it exists.
        if (!com.galdetix.android.image.g.b.accept(file.getParentFile(), file.getName()))
            return null;
        File auxFile = new File(file.getAbsolutePath()
                + AUX_XML_SUFFIX);
        return auxFile.exists() ? auxFile : null;
    }

    /**
     * Do any initial set-up before performing an action on a file attachment
     *
     * @param item Gallery file to act on
     */
    private void prepareItem(com.galdetix.android.image.c item) {
        // Only GalleryFileItem entries are touched, and the feed update and notification fire only
        // when setUnread(false) returns true, so a repeat open that returns false causes no extra
        // notify.
        if (item instanceof GalleryFileItem) {
            GalleryFileItem fi = (GalleryFileItem) item;
            if (((com.galdetix.android.missionapi.model.json.FileContent) fi.feedEntry).setUnread(false)) {
                feed.notifyUpdate();
                DataSyncUtils.triggerNotify();
            }
        }
    }

    /**
     * Send a list of file attachments over the mesh
     *
     * @param files Filtered array of files
     */
    private void sendFiles(File[] files) {
        // Sending stops silently when this check on the mission package component returns false.
        if (!MissionPackageMapComponent.a().e())
            return;

        // The same string names the manifest and is stored as its callsign parameter; for example,
        // a feed named Alpha gives Alpha Gallery.
        String callsign = feed.getName() + " Gallery";

        // Initialize manifest
        MissionPackageManifest manifest =
                mv.a(callsign, true, true, null);
        manifest.getConfiguration().setParameter(
                new NameValuePair("callsign", callsign));

        // Files are added in array order with no sidecar lookup, unlike exportFiles.
        for (File file : files)
            manifest.addFile(file, null);

        // Build and send the mission package
        mv.a(manifest, DeleteAfterSendCallback.class, false);
    }

    /**
     * Enable or disable the multi-select checkboxes
     *
     * @param active True to activate
     */
    private void setMultiSelect(boolean active) {
        // Repeating the current state does nothing; a real change clears selectedPaths and
        // redraws, so the checkboxes appear or vanish with an empty selection.
        if (multiSelectActive != active) {
            multiSelectActive = active;
            clearSelection();
            notifyDataSetChanged();
        }
    }

    /**
     * Enable or disable the filter for data within the field-of-view
     *
     * @param showAll true to accept all items, false to filter items
     *                to the field-of-view
     */
    private void setFovFilter(boolean showAll) {
        // The argument is the inverse of the stored flag. With the filter off, setFovFilter(false)
        // turns it on and requests a refresh, while setFovFilter(true) does nothing. With the
        // filter on, only true turns it off.
        if (fovFilterEnabled == showAll) {
            fovFilterEnabled = !showAll;
            c();
        }
    }

    /**
     * Ask for confirmation before deleting a set of attachments
     *
     * @param files Filtered attachment files
     */
    private void confirmDelete(File[] files) {
        // Nothing is deleted until OK is pressed; the negative button only dismisses, and the
        // files array stays captured by the positive listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(viewContext);

        builder.setTitle(com.galdetix.app.m.o.confirm_delete);
        builder.setIcon(com.galdetix.app.m.h.ic_menu_delete);
        builder.setMessage(context.getString(R.string.remove_files,
                files.length));
        builder.setPositiveButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        Log.d(TAG, "Deleting file count: " + files.length);
                        // Each file and its sidecar go through deleteFile, and then a single
                        // notify covers the whole batch.
                        for (File file : files)
                            deleteFile(file);
                        DataSyncUtils.triggerNotify();
                    }
                });
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        builder.show();
    }

    /**
     * Sort the grid items by a different mode
     *
     * @param sm Sort mode
     */
    private void setSortMode(SortMode sm) {
        // After the guard, the spinner entry whose class matches the mode's itemClass is selected,
        // so the spinner also reflects changes made in code, and then a refresh is requested.
        if (sortMode == sm)
            return;
        sortMode = sm;
        for (int i = 0; i < sortAdapter.getCount(); i++) {
            com.galdetix.android.hierarchy.d.b item = (com.galdetix.android.hierarchy.d.b) sortAdapter.getItem(i);
            if (sm.itemClass.isInstance(item)) {
                sortSpinner.setSelection(i);
                break;
            }
        }
        c();
    }

    /**
     * Delete a file attachment
     *
     * @param file File attachment to delete
     */
    void deleteFile(File file) {
        // Also delete the associated auxiliary XML file
        File auxFile = findAuxFile(file);
        // The sidecar is deleted first, then the file; the REMOVE_FILE broadcast carries the
        // file's absolute path under the extra key file.
        if (auxFile != null)
            FileSystemUtils.deleteFile(auxFile);

        // Delete the file itself
        FileSystemUtils.deleteFile(file);

        // Remove the file entry
        AtakBroadcast.a().a(
                new Intent("com.galdetix.android.datasync.REMOVE_FILE")
                        .putExtra("file", file.getAbsolutePath()));
    }

    /**
     * Open a gallery file attachment item, whether it be an image,
     * video, or other type of file
     *
     * @param item Gallery file item
     */
    void openItem(GalleryFileItem item) {
        // Dispatch is by filename: names accepted by ImageDropDownReceiver.f go to b, names
        // accepted by g go to c, and anything else goes to a, and each of those calls prepareItem
        // first.
        String filename = item.g();
        if (ImageDropDownReceiver.f.accept(null, filename))
            b(item);
        else if (ImageDropDownReceiver.g.accept(null, filename))
            c(item);
        else
            a(item);
    }

    /**
     * Finish multi-select mode either by performing the given action
     * or canceling out of it
     *
     * @param cancel True to cancel
     */
    void finishMultiSelect(boolean cancel) {
        // User decided to cancel out of multi-select
        if (cancel) {
            // Cancel still reads selectAction.nameId for the toast, so enterSelectMode must have
            // set selectAction.
            Log.d(TAG, "Cancelled MultiSelect action");
            exitMultiSelect();
            DataSyncUtils.showToastResource(R.string.cancelled,
                    context.getString(selectAction.nameId));
            return;
        }

        // Get the selected files
        File[] files = getSelectedFiles();
        // getSelectedFiles runs before exitMultiSelect, which empties selectedPaths; an empty
        // result shows a toast and leaves multi-select mode on.
        if (files == null || files.length < 1) {
            Log.d(TAG, "No items selected, cannot perform multi selection action");
            DataSyncUtils.showToastResource(R.string.select_one);
            return;
        }

        // Finish multi-select action and perform it on the filtered set
        GalleryAction atype = selectAction;
        // The action was copied into atype before leaving multi-select, and it picks between a
        // confirmed delete and a direct send or export.
        exitMultiSelect();
        // DELETE asks for confirmation first; other actions are performed directly.
        if (atype == GalleryAction.DELETE)
            confirmDelete(files);
        else
            performSelectAction(files, atype);
    }

    /**
     * Check whether we are in multi-select mode
     *
     * @return True if in multi-select mode
     */
    boolean isMultiSelect() {
        return multiSelectActive;
    }

    /**
     * Get a list of selected attachment files based on their path
     *
     * @return Array of files
     */
    public File[] getSelectedFiles() {
        // Paths are checked against the disk when this is called, so a null entry or a file
        // deleted since it was checked is dropped; an empty selection yields an empty array, not
        // null.
        List<File> fileList = new ArrayList<>();
        for (String path : selectedPaths) {
            if (path == null)
                continue;
            File file = new File(path);
            if (file.isFile() && file.exists())
                fileList.add(file);
        }
        return fileList.toArray(new File[0]);
    }

    int getTotalCount() {
        return totalCount;
    }

    @Override
    protected void a(com.galdetix.android.image.c item) {
        prepareItem(item);
        if (!(item instanceof GalleryFileItem))
            return;

        // Attempt to open file using normal import process
        GalleryFileItem gfile = (GalleryFileItem) item;
        File file = gfile.a();
        // Import is tried only when the file exists and gfile.goTo(false) returns false; otherwise
        // nothing more happens here.
        if (FileSystemUtils.isFile(file) && file.exists() &&
                !gfile.goTo(false)) {
            Log.v(TAG, "Viewing file: " + item.g());
            List<lk> importers
                    = lu.a(viewContext,
                    true, false, true, false);
            // The first matching importer wins: one import broadcast is sent, asking for import in
            // place and a prompt on multiple matches, and the method returns. If no importer
            // matches, the file is handed to com.galdetix.android.filesystem.b.a instead.
            for (lk im : importers) {
                if (im.match(file)) {
                    Intent intent = new Intent(
                            "com.galdetix.android.importfiles.USER_HANDLE_IMPORT_FILE_ACTION");
                    intent.putExtra("filepath",
                            file.getAbsolutePath());
                    intent.putExtra(
                            "promptOnMultipleMatch",
                            true);
                    intent.putExtra("importInPlace",
                            true);
                    AtakBroadcast.a().a(intent);
                    return;
                }
            }
            // Nothing can open this
            com.galdetix.android.filesystem.b.a(file, viewContext);
        }
    }

    @Override
    protected void b(com.galdetix.android.image.c item) {
        prepareItem(item);
        // The item is marked read first, then the base class handling runs.
        super.b(item);
    }

    @Override
    protected void c(com.galdetix.android.image.c item) {
        prepareItem(item);
        if (!(item instanceof GalleryFileItem))
            return;
        com.galdetix.android.missionapi.model.json.FileContent fso
                = ((GalleryFileItem) item).feedEntry;
        // Only entries flagged as video are sent to goTo(false); a null entry or a non-video one
        // gets nothing beyond prepareItem.
        if (fso != null && fso.isVideo())
            fso.goTo(false);
    }

    @Override
    protected void d() {
        final List<GalleryFileItem> matches = new ArrayList<>();

        // Filter out auxiliary XML files directly attached to GDAL files
        a(new AuxFileFilter());
        // The field-of-view filter is passed as an instance only when enabled; otherwise
        // a(ft.class) is called with the class.
        if (fovFilterEnabled)
            a(new ft(
                    new ft.b(this.i())));
        else
            a(ft.class);
        fv filter;
        // super.b is copied under its own lock, so fv works on a stable snapshot while the entries
        // are processed.
        synchronized (super.b) {
            filter = new fv(
                    null, new ArrayList<>(super.b.values()));
        }
        // A one-element array is used because the count is written in the loop and read inside the
        // anonymous Runnable, which can only capture effectively final locals.
        final int[] count = {0};
        List<com.galdetix.android.missionapi.model.json.FileContent> feedEntries
                = this.listener.getItems();
        // When isEmpty reports no entries, nothing is matched, so the posted Runnable empties the
        // grid and sets totalCount to 0.
        if (!FileSystemUtils.isEmpty(feedEntries)) {
            for (com.galdetix.android.missionapi.model.json.FileContent gsfile : feedEntries) {
                GalleryFileItem item = itemCache.get(gsfile);
                // Cached wrappers are reused; a new one is created and stored only for an entry
                // not seen before.
                if (item == null) {
                    item = new GalleryFileItem(gsfile, feedSource);
                    itemCache.put(gsfile, item);
                }

                // Refresh the item's cached values
                item.refreshImpl();
                // Each wrapper, just refreshed so that its timestamp and subtitle can be updated,
                // is tested against the fv built from the snapshot.
                if (filter.accept(item))
                    matches.add(item);
                // Every entry is counted, whether it matches or not: with 5 entries of which 3
                // pass, totalCount becomes 5 while getCount returns 3.
                count[0]++;
            }
        }
        // Sorting happens before the post, so the Runnable only swaps the lists and notifies.
        Collections.sort(matches, sortMode.comparator);
        this.i().post(new Runnable() {
            @Override
            public void run() {
                totalCount = count[0];
                // Clear and refill happen under the items lock, so readers holding that lock never
                // see a half-filled list.
                synchronized (items) {
                    items.clear();
                    items.addAll(matches);
                }
                notifyDataSetChanged();
                listener.updateViews();
            }
        });
    }

    @Override
    protected String[] g() {
        List<String> filePaths;
        synchronized (items) {
            filePaths = new ArrayList<>(
                    items.size());
            for (GalleryFileItem item : items) {
                ResourceFile.a t = ResourceFile
                        .a(item.c());
                // Only items whose ResourceFile type for c() has a Z value starting with image/
                // contribute their i() value, in grid order; other file types are left out.
                if (t != null && t.Z.startsWith("image/"))
                    filePaths.add(item.i());
            }
        }
        return filePaths.toArray(new String[0]);
    }

    @Override
    public int getCount() {
        synchronized (items) {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        synchronized (items) {
            // Out-of-range positions return null instead of throwing, and getView handles that
            // null.
            return position < 0 || position >= items.size() ? null :
                    items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Can be null for a position past the current list, for example after items shrank.
        final GalleryFileItem item = (GalleryFileItem) getItem(position);

        // Build the gallery item view
        final GalleryViewHolder viewHolder;
        // A new view gets a fresh holder stored as its tag; a recycled view reuses its holder and
        // rebinds it to the new item through a(item).
        if (convertView == null) {
            convertView = DataSyncUtils.inflateViewInGroup(
                    R.layout.datasync_gallery_item, parent);
            viewHolder = new GalleryViewHolder(convertView, item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GalleryViewHolder) convertView.getTag();
            viewHolder.a(item);
        }

        // A null item gets a placeholder icon and blank text, and the method returns before any
        // listener or loader is attached.
        if (item == null || position >= getCount()) {
            Log.w(TAG, "Invalid position or null item @ " + position);
            final Drawable info = viewContext
                    .getResources()
                    .getDrawable(com.galdetix.app.m.h.details);
            viewHolder.thumbnailView.setImageDrawable(info);
            viewHolder.typeText.setText("");
            viewHolder.filenameText.setText("");
            viewHolder.authorText.setText("");

            return convertView;
        }

        // Populate data for this grid item
        ResourceFile.a type = ResourceFile
                .a(item.g());
        // When e() is false, the details block is hidden and no map item is looked up, so the uid
        // icon and title are hidden as well.
        boolean showDetails = e();
        if (showDetails) {
            viewHolder.detailsLayout.setVisibility(View.VISIBLE);
            viewHolder.typeText
                    .setText(type != null ? type.name()
                            : FileSystemUtils.getExtension(item.a(),
                                    true, true));
            viewHolder.filenameText.setText(item.g());
            // With no subtitle, authorText becomes INVISIBLE rather than GONE, so it still takes
            // up its space in the layout.
            if (FileSystemUtils.isEmpty(item.subtitle)) {
                viewHolder.authorText.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.authorText.setVisibility(View.VISIBLE);
                viewHolder.authorText.setText(item.subtitle);
            }
        } else {
            viewHolder.detailsLayout.setVisibility(View.GONE);
        }
        am ammarker = showDetails ? item.getMapItem() : null;
        if (ammarker != null) {
            com.galdetix.android.util.b.a(viewContext, viewHolder.uidIcon, ammarker);
            viewHolder.uidTitle
                    .setText(com.galdetix.android.util.b.a(ammarker));
            viewHolder.uidTitle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.uidIcon.setVisibility(View.GONE);
            viewHolder.uidTitle.setVisibility(View.GONE);
        }

        // Multi-select
        viewHolder.selectLayout.setVisibility(multiSelectActive ? View.VISIBLE
                : View.GONE);
        // The old listener is detached before setChecked, so rebinding a recycled view cannot add
        // or remove the previous item's path in selectedPaths.
        viewHolder.selectCheckBox
                .setOnCheckedChangeListener(null);
        // The box is checked only while multi-select is on and this item's c() string is already
        // selected.
        viewHolder.selectCheckBox.setChecked(multiSelectActive
                && selectedPaths.contains(item.c()));
        viewHolder.availabilityState.setState(((com.galdetix.android.missionapi.model.json.FileContent) item.feedEntry).getStatus());

        // Update the hit rect based on whether multi-select is active
        final View thumbnail = viewHolder.thumbnailView;
        // getHitRect reads laid-out bounds, which a newly inflated view does not yet have, so the
        // read is deferred. multiSelectActive is read when the Runnable runs; while it is true,
        // touches on the thumbnail are forwarded to the checkbox.
        thumbnail.post(new Runnable() {
            @Override
            public void run() {
                if (multiSelectActive) {
                    Rect bounds = new Rect();
                    thumbnail.getHitRect(bounds);
                    thumbnail.setTouchDelegate(new TouchDelegate(bounds,
                            viewHolder.selectCheckBox));
                } else {
                    thumbnail.setTouchDelegate(null);
                }
            }
        });

        // Set click listener to add or remove filename from selected list
        viewHolder.selectCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
                        // Keeps selectedPaths in step with the box, and a contains check prevents
                        // a second copy of the same path.
                        if (ischecked) {
                            if (!selectedPaths.contains(item.c()))
                                selectedPaths.add(item.c());
                        } else
                            selectedPaths.remove(item.c());
                    }
                });

        // The play icon is only shown for video files
        viewHolder.playIcon.setVisibility(View.GONE);

        // If no cached thumbnail exists then clear the image while we load one
        File cacheFile = new File(CACHE_DIR,
                vl.a(item.i()) + ".png");
        // Without a cached PNG, the cell is blanked so a recycled view does not keep the previous
        // item's picture; with one, the old image stays until it is replaced.
        if (!cacheFile.exists())
            viewHolder.thumbnailView.setImageResource(android.R.color.transparent);

        // Start loading the image
        String filename = item.g();
        // Image names load through IMAGE_THUMBNAILER, and video names through VIDEO_THUMBNAILER
        // plus the play overlay. Anything else shows the item's e() drawable, tinted with its icon
        // color using MULTIPLY.
        if (filename != null
                && ImageDropDownReceiver.f
                        .accept(null, filename))
            a(viewHolder, IMAGE_THUMBNAILER);
        else if (filename != null
                && ImageDropDownReceiver.g
                        .accept(null, filename)) {
            a(viewHolder, VIDEO_THUMBNAILER);
            viewHolder.playIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.thumbnailView
                    .setImageDrawable(item.e());
            viewHolder.thumbnailView.setColorFilter(
                    item.getIconColor(),
                    PorterDuff.Mode.MULTIPLY);
        }

        return convertView;
    }

    @Override
    protected String[] h() {
        List<String> uids;
        synchronized (items) {
            uids = new ArrayList<>(items.size());
            for (GalleryFileItem item : items) {
                // One d() value per item, in grid order.
                uids.add(d(item));
            }
        }
        return uids.toArray(new String[0]);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Done performs the action and then requests a refresh, while cancel only leaves
        // multi-select.
        if (id == R.id.gridImagesSelectDone) {
            finishMultiSelect(false);
            c();
        } else if (id == R.id.gridImagesSelectCancel)
            finishMultiSelect(true);
    }

    /**
     * Enter multi-select mode for performing a specific action
     * on one or more items
     *
     * @param atype Action
     */
    void enterSelectMode(GalleryAction atype) {
        // setMultiSelect runs first, so the selection is cleared and the cells redraw with
        // checkboxes before the buttons change.
        setMultiSelect(true);

        // Hide sort spinner and show done/cancel buttons
        sortSpinner.setVisibility(View.GONE);
        // The done button shows the action's buttonTextId text until exitMultiSelect restores the
        // default label.
        doneButton.setText(context.getString(atype.buttonTextId));
        doneButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);

        // Stored last; finishMultiSelect reads it both for the cancel toast and to choose the
        // action.
        selectAction = atype;
        if (listener != null)
            listener.updateViews();
    }

    @Override
    public com.galdetix.android.dropdown.a.b a() {
        return null;
    }

    @Override
    public void b(View dropdownView) {
    }

    /**
     * Forces the contents of this dropdown to be refreshed
     */
    public void c() {
        // A refresh is requested through DataSyncUtils.triggerNotify rather than by rebuilding the
        // list here.
        DataSyncUtils.triggerNotify();
    }

    /**
     * Initialize the views for this gallery
     *
     * @param view Gallery view
     */
    public void a(View view) {
        // Sort spinner
        this.sortSpinner = (SortSpinner) view
                .findViewById(R.id.sort_spinner);
        // The spinner offers two entries, alphabetical then time, and their classes tie them to
        // SortMode values through itemClass.
        this.sortAdapter = new SortSpinner.a(viewContext);
        List items = new ArrayList<>();
        items.add(new AlphabeticalSort());
        items.add(new TimeSort());
        sortAdapter.a(items);
        sortSpinner.setAdapter(sortAdapter);
        sortSpinner
                .setOnItemSelectedListener(
                        new ap() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                    long id) {
                                // The selected entry maps to the first SortMode whose itemClass it
                                // is an instance of, and setSortMode ignores a repeat of the
                                // current mode.
                                com.galdetix.android.hierarchy.d.b item = (com.galdetix.android.hierarchy.d.b) sortSpinner
                                        .getSelectedItem();
                                for (SortMode sm : SortMode.values()) {
                                    if (sm.itemClass
                                            .isInstance(item)) {
                                        setSortMode(sm);
                                        break;
                                    }
                                }
                            }
                        });

        // Done button
        this.doneButton = view
                .findViewById(R.id.gridImagesSelectDone);
        doneButton.setVisibility(View.GONE);
        doneButton.setOnClickListener(this);

        // Cancel button
        this.cancelButton = view
                .findViewById(R.id.gridImagesSelectCancel);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(this);

        // FOV filtering checkbox
        CheckBox cb = view
                .findViewById(R.id.showAll_cb);
        // The stored fov_filter value is the opposite of the checkbox state, so the default false
        // leaves the box checked; setFovFilter(true) then keeps the filter off.
        boolean showAll = DataSyncPreferences.getBoolean2(
                "fov_filter", false);
        cb.setEnabled(true);
        // The checkbox state and filter are set before the listener is attached, so this initial
        // setup does not rewrite the preference.
        cb.setChecked(!showAll);
        setFovFilter(!showAll);
        cb.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // While enabled, the box drives the filter and the inverse of its state is
                        // saved; a disabled box calls setFovFilter(true), which ensures the filter
                        // is off.
                        if (buttonView.isEnabled()) {
                            setFovFilter(isChecked);
                            DataSyncPreferences.set2("fov_filter",
                                    !isChecked);
                        } else
                            // Show all items when disabled
                            setFovFilter(true);
                    }
                });
    }

    /**
     * Sort mode for the gallery grid
     */
    private enum SortMode {
        /**
         * Newest first, because o2 is compared with o1, so a timestamp of 200 sorts before 100.
         */
        TIME(TimeSort.class,
                new Comparator<GalleryFileItem>() {
                    @Override
                    public int compare(GalleryFileItem o1, GalleryFileItem o2) {
                        return Long.compare(o2.timestamp,
                                o1.timestamp);
                    }
                }),
        /**
         * Ascending by the string g() returns, using String.compareTo, so case matters: B sorts
         * before a.
         */
        NAME(
                AlphabeticalSort.class,
                new Comparator<GalleryFileItem>() {
                    @Override
                    public int compare(GalleryFileItem o1, GalleryFileItem o2) {
                        return o1.g().compareTo(o2.g());
                    }
                });

        private final Comparator<GalleryFileItem> comparator;
        /**
         * The spinner item class linked to this mode, used both to select the spinner entry for a
         * mode and to find the mode for a selected entry.
         */
        private final Class itemClass;

        SortMode(Class itemClass,
                Comparator<GalleryFileItem> comparator) {
            this.comparator = comparator;
            this.itemClass = itemClass;
        }
    }

    /**
     * Alphabetical file sort
     */
    private final class AlphabeticalSort extends com.galdetix.android.hierarchy.d.b {
        @Override
        public String b() {
            return "Alphabetical";
        }

        @Override
        public String c() {
            return com.galdetix.android.util.b.a(viewContext, com.galdetix.app.m.h.alpha_sort);
        }
    }

    /**
     * Time file sort
     */
    private final class TimeSort extends com.galdetix.android.hierarchy.d.b {
        @Override
        public String b() {
            return "Time";
        }

        @Override
        public String c() {
            return com.galdetix.android.util.b.a(viewContext, com.galdetix.app.m.h.time_sort);
        }
    }

    /**
     * Holder for an image view in the grid
     */
    private static class GalleryViewHolder
            extends com.galdetix.android.image.i.b<GalleryFileItem> {
        /**
         * View references are looked up once per inflated cell, so getView does not search the
         * view hierarchy on each rebind.
         */
        final ImageView thumbnailView;
        final ImageView playIcon;
        final View selectLayout;
        final CheckBox selectCheckBox;
        final View detailsLayout;
        final ImageView uidIcon;
        final TextView uidTitle;
        final TextView typeText;
        final TextView filenameText;
        final TextView authorText;
        final AvailabilityStateView availabilityState;

        GalleryViewHolder(View view, GalleryFileItem item) {
            super(view, item);
            thumbnailView = view
                    .findViewById(R.id.gridImageView);
            playIcon = view
                    .findViewById(R.id.gridImageViewPlay);
            selectLayout = view
                    .findViewById(R.id.gridImageSelectLayout);
            selectCheckBox = view
                    .findViewById(R.id.gridImageSelect);
            detailsLayout = view.findViewById(
                    R.id.gridImageDetailsLayout);
            uidIcon = view
                    .findViewById(R.id.gridImageUidIcon);
            uidTitle = view
                    .findViewById(R.id.gridImageUidTitle);
            typeText = view
                    .findViewById(R.id.gridImageType);
            filenameText = view
                    .findViewById(R.id.gridImageFilename);
            authorText = view
                    .findViewById(R.id.gridImageAuthor);
            availabilityState = (AvailabilityStateView) view.findViewById(R.id.availability_state);
        }

        /**
         * Both overrides lock the holder, so a rebind and a bitmap delivery for the same holder
         * run one at a time.
         */
        @Override
        public synchronized void a(GalleryFileItem item) {
            super.a(item);
        }

        @Override
        protected synchronized void a(Bitmap bitmap) {
            // A null bitmap shows the ic_gallery placeholder instead of an empty cell, and the
            // base a(bitmap) is called either way.
            if (bitmap != null) {
                thumbnailView.setImageBitmap(bitmap);
            } else {
                thumbnailView
                        .setImageResource(R.drawable.ic_gallery);
            }
            super.a(bitmap);
        }
    }

    /**
     * Filter out auxiliary GDAL XML files
     */
    private static class AuxFileFilter
            extends com.galdetix.android.hierarchy.c {
        AuxFileFilter() {
            super(null);
        }

        @Override
        public boolean accept(com.galdetix.android.hierarchy.d item) {
            // Anything that is not a GalleryFileItem is rejected, and a GalleryFileItem passes
            // only if its file name does not end with .aux.xml.
            if (item instanceof GalleryFileItem)
                return !((GalleryFileItem) item).a().getName()
                        .endsWith(AUX_XML_SUFFIX);
            return false;
        }
    }

    /**
     * Load an image thumbnail
     */
    private static class ImageThumbnailLoader
            implements com.galdetix.android.image.i.a<GalleryFileItem> {
        @Override
        public Bitmap a(GalleryFileItem image) {
            final Bitmap ret;

            File file = image.a();
            // Files accepted by g.b go through g.a with the argument 90000; all others are decoded
            // with BitmapFactory from the c() path.
            if (com.galdetix.android.image.g.b.accept(null,
                    image.g())) {
                ret = com.galdetix.android.image.g.a(file, 90000);
            } else {
                String path = image.c();

                // A bounds-only decode first reads the size without loading pixels; RGB_565 stores
                // two bytes per pixel for the real decode.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inJustDecodeBounds = false;
                // Subsampling applies only when both sides exceed 300. The shorter side sets the
                // power-of-two inSampleSize through the difference of the mq.b values, and a
                // 300x200 image is decoded at full size.
                if (options.outWidth > 300
                        && options.outHeight > 300) {
                    // this shrinking to 300px gets it no smaller than it is already displayed.
                    // use android thumbnail util to making shrinking relatively quick and
                    // then draw the image
                    int size = Math.min(
                            options.outWidth, options.outHeight);
                    options.inSampleSize = 1 << (int) (mq
                            .b((double) size) - mq
                                    .b(300.0));
                    // further scale the image to the correct size for rendering - it will
                    // be scaled slightly down when displayed
                }
                ret = BitmapFactory.decodeFile(path, options);
            }
            // Orientation stays 0 when no TIFF metadata is found; otherwise the EXIF orientation
            // tag is read with 0 as its default.
            int orientation = 0;
            TiffImageMetadata exif = com.galdetix.android.image.a
                    .b(file);
            if (exif != null)
                orientation = com.galdetix.android.image.a
                        .a(exif,
                                TiffConstants.EXIF_TAG_ORIENTATION,
                                0);
            // extractThumbnail crops to a centered 300x300 and, with OPTIONS_RECYCLE_INPUT,
            // recycles the decoded source; the result and the orientation then go to i.a.
            return com.galdetix.android.image.i.a(ThumbnailUtils.extractThumbnail(ret, 300,
                    300, ThumbnailUtils.OPTIONS_RECYCLE_INPUT), orientation);
        }
    }

    private static class VideoThumbnailLoader
            implements com.galdetix.android.image.i.a<GalleryFileItem> {
        @Override
        public Bitmap a(GalleryFileItem image) {
            Bitmap bitmap = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // A time of -1 lets the retriever pick a frame it treats as representative, and
                // that frame is cropped to a centered 300x300.
                retriever.setDataSource(image.c());
                bitmap = ThumbnailUtils.extractThumbnail(
                        retriever.getFrameAtTime(-1),
                        300, 300, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            } catch (Exception e) {
                // Any failure in setting the source or grabbing the frame is logged, and null is
                // returned.
                Log.w(TAG, "Failed to create video thumbnail", e);
            } finally {
                // release runs in finally whether or not extraction worked, and any IOException or
                // RuntimeException from it is swallowed.
                try {
                    retriever.release();
                } catch (IOException | RuntimeException ignore) {
                }
            }
            return bitmap;
        }
    }

    /**
     * File wrapper for items in this grid
     */
    public class GalleryFileItem extends com.galdetix.android.image.b implements fm {
        /**
         * The feed entry behind this cell, used for unread state, availability status, video
         * checks, search, the UID fallback inputs and the cached timestamp and subtitle.
         */
        final com.galdetix.android.missionapi.model.json.FileContent feedEntry;
        private final FeedListItem feedSource;

        // Cached values
        private long timestamp;
        private String subtitle;

        // Refresh task
        private final anw refreshTask = new anw(
                "GalleryFileItem", new Runnable() {
                    @Override
                    public void run() {
                        // The base refresh runs first; timestamp and subtitle are updated only
                        // when both feed and feedEntry are non-null, and otherwise keep their
                        // earlier values.
                        GalleryFileItem.super.refreshImpl();
                        if (feed == null || feedEntry == null)
                            return;
                        // timestamp comes from parsing feedEntry.p() and drives the TIME sort;
                        // subtitle is the creator's display name and becomes authorText in
                        // getView.
                        timestamp = TimeUtils
                                .parseTime(feedEntry.p());
                        subtitle = ClientNames.getDisplayName(
                                feedEntry.getCreatorUid(),
                                feedSource.getFeed());
                    }
                });

        private GalleryFileItem(
                com.galdetix.android.missionapi.model.json.FileContent gsf,
                FeedListItem feedListItem) {
            // The base class receives the entry's local file, which a() later returns for deletion
            // checks, sidecar filtering and the UID fallback.
            super(ImageGalleryAdapter.this.i(), gsf.getLocalFile());
            this.feedEntry = gsf;
            this.feedSource = feedListItem;
            // Called after the fields are set, so this first refresh sees feedEntry and
            // feedSource.
            this.refreshImpl();
        }

        @Override
        public Set<com.galdetix.android.hierarchy.d> find(String query) {
            Set<com.galdetix.android.hierarchy.d> ret = new HashSet<>();
            // Returns a one-element set holding a lookup item when the entry matches the query,
            // and otherwise an empty set.
            if (((com.galdetix.android.missionapi.model.json.FileContent) feedEntry).matches(query))
                ret.add(ItemLookup.create(feedSource, feedEntry));
            return ret;
        }

        @Override
        public String getUID() {
            String uid = super.getUID();
            // When the base UID is empty, a fallback is built from the feed UID and the file's
            // hashCode; for example, feed uid abc and hash 42 give abc.file.42.
            if (FileSystemUtils.isEmpty(uid))
                uid = feed.getUid() + ".file."
                        + this.a().hashCode();
            return uid;
        }

        @Override
        public void refreshImpl() {
            // If the superclass constructor calls this override, refreshTask has not been
            // initialised yet, so the null check skips that call, and the constructor calls
            // refreshImpl again once the fields are set.
            if (refreshTask != null)
                refreshTask.a();
        }
    }
}
