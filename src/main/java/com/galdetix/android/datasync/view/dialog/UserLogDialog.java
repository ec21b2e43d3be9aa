/*
 * Shows a dialog for creating, viewing or editing a user log entry in a feed, collecting a name,
 * hashtags, a date/time, an optional linked map item and file attachments. Callers set the feed
 * (and optionally an existing log) and then call show(), which builds the dialog once, fills the
 * fields from the log if one was given, and routes the positive and neutral buttons to save() and
 * edit mode. Attachments live in one path-keyed map shared by the pickers, the file-removal
 * callback and save(), which turns each file into a hash and hands new files to the sync manager.
 * Picking a map item dismisses the dialog and starts a selection tool with a callback intent;
 * onReceive handles that action, applies the result and re-shows the same dialog.
 */
package com.galdetix.android.datasync.view.dialog;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import atak.core.S8;
import atak.core.fc;
import atak.core.vl;

import talvator.datasync.AddContentChange;
import talvator.datasync.ChangeData;
import talvator.datasync.ContentData;
import talvator.datasync.DataSyncUtils;
import talvator.datasync.DialogBuilder;
import talvator.datasync.FileListAdapter;
import talvator.datasync.FilePickerCallback;
import talvator.datasync.FileTypeUtils;
import talvator.datasync.ImportUi;
import talvator.datasync.TimeUtils;

import com.galdetix.android.data.q;
import com.galdetix.android.datasync.DataSyncMapComponent;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.receiver.FileActivityReceiver;
import com.galdetix.android.dropdown.DropDownManager;
import com.galdetix.android.filesystem.ResourceFile;
import com.galdetix.android.gui.l;
import com.galdetix.android.hashtags.view.HashtagEditText;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.model.json.MapItemContent;
import com.galdetix.android.missionapi.model.json.FileContent;
import talvator.datasync.ResourceRef;
import com.galdetix.android.toolbar.ToolManagerBroadcastReceiver;
import com.galdetix.android.util.b;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as a BroadcastReceiver only for the map selection callback, and implements DialogInterface
 * so callers can cancel or dismiss it like a plain dialog.
 */
public class UserLogDialog extends BroadcastReceiver
        implements DialogInterface, View.OnClickListener,
        FileListAdapter.OnFileActionListener, FilePickerCallback,
        TimePickerDialog.Callback {

    private static final String TAG = "UserLogDialog";

    /**
     * Used both as the action of the callback intent passed to the selection tool and as the
     * action matched in onReceive, so the two must stay identical.
     */
    private static final String ACTION_CREATE_LOG_MAP_SELECT = "com.galdetix.android.datasync.view.CREATE_LOG_MAP_SELECT";

    private final Context context;
    private final MapView mapView;

    // Dialog views
    private View dialogView;
    private AlertDialog alertDialog;
    private EditText nameEdit;
    private HashtagEditText hashtagsEdit;
    private Button dtgButton;
    private ImageView itemIcon;
    private TextView itemCallsign;
    private ImageView clearItemButton;
    private View mapSelectView;
    private View importFileView;
    private LinearLayout attachmentsLayout;
    /**
     * Rebuilt into rows of attachmentsLayout by refreshAttachments rather than bound to a list
     * view.
     */
    private FileListAdapter attachmentAdapter;

    /**
     * Keyed by absolute path, so adding the same file twice keeps a single entry, and mission
     * files are skipped in the picker when their path is already a key.
     */
    private final Map<String, File> attachments = new HashMap<>();

    // Neutral button: switch to edit mode
    private final View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If the feed state check fails, the dialog stays read-only.
            if (!DataSyncUtils.checkFeedState(feed, true, true))
                return;
            // Without the permission checked here a toast is shown and the fields stay locked.
            if (!feed.hasPermission(2)) {
                DataSyncUtils.showToastResource(
                        R.string.edit_log_no_permission);
                return;
            }
            setEditable(true);
        }
    };

    // Positive button: save the log
    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            save();
        }
    };

    // Receives the map item selection callback
    private AtakBroadcast.DocumentedIntentFilter intentFilter;

    // Values to be set
    private Feed feed;
    /**
     * Null means a new log is being created; otherwise the dialog views or edits this entry.
     */
    private ContentData log;

    // Whether this log is editable (fields can be changed) or not
    private boolean editable = true;

    // Selected map item
    private am mapItem;

    // Log date/time in milliseconds
    private long timestamp = 0;

    /**
     * No views are created here; show() builds them, so methods that touch views only work after
     * show() has run.
     */
    public UserLogDialog(MapView mapView, Context context) {
        this.mapView = mapView;
        this.context = context;
    }

    private void addAttachment(File file) {
        // Wraps the single file in a list so it takes the same path, including the refresh, as a
        // multi-file pick.
        addAttachments(new ArrayList<>(Collections.singleton(file)));
    }

    private void addAttachments(final List<File> files) {
        // An empty list returns early without refreshing the views.
        if (FileSystemUtils.isEmpty(files))
            return;
        for (File file : files) {
            // Entries that fail the isFile check are dropped; a file already present is replaced
            // under the same path key.
            if (FileSystemUtils.isFile(file))
                attachments.put(file.getAbsolutePath(), file);
        }
        refreshAttachments();
    }

    /**
     * Pick files from the browser
     */
    private void pickFiles() {
        // The browser callback adds whatever files come back and returns true.
        ImportUi.showBrowserFromMapView(true, new FilePickerCallback() {
            @Override
            public boolean handleFiles(List<File> files) {
                addAttachments(files);
                return true;
            }
        });
    }

    /**
     * Checks run in order: a read-only dialog just closes, then the feed state, then a non-blank
     * name, then a positive timestamp; only then is the content built and saved.
     */
    private void save() {
        // Nothing to save if it's not editable
        if (!editable) {
            dismiss();
            return;
        }

        if (!DataSyncUtils.checkFeedState(feed, true, true))
            return;

        if (nameEdit.getText() != null) {
            String name = nameEdit.getText().toString().trim();
            if (!FileSystemUtils.isEmpty(name)) {
                // show() sets the current time by default, so this only fires if the timestamp was
                // somehow set to zero or below.
                if (timestamp <= 0) {
                    DataSyncUtils.showToastResource(R.string.err_log_dtg);
                    return;
                }
                String mapItemUID = null;
                if (mapItem != null) {
                    mapItemUID = mapItem.getUID();
                }

                // Feed timestamp format
                String dtg = TimeUtils.formatTime(timestamp);
                List<String> hashtags = fc.a(hashtagsEdit.getText()
                        .toString());

                // Attachments
                List<String> attachmentHashes = new ArrayList<>();
                List<ResourceRef> newFiles = new ArrayList<>();
                for (File file : attachments.values()) {
                    // Files the feed already knows by path reuse their stored hash and are not
                    // uploaded again; only files without one are added to newFiles.
                    FileContent feedFile = (FileContent) feed
                            .getContent(file.getAbsolutePath());
                    String hash;
                    if (feedFile != null
                            && !FileSystemUtils.isEmpty(feedFile.hash))
                        hash = feedFile.hash;
                    else {
                        // The value from vl.b becomes this file's hash and is also the key of the
                        // uploaded resource.
                        hash = vl.b(file);
                        List<S8> handlers = FileTypeUtils
                                .getHandlers(file);
                        ResourceFile rf;
                        // Elevation files and files with no handler get a resource without MIME
                        // details; otherwise the first handler's content MIME pair is used, passed
                        // as second then first.
                        if (FileTypeUtils.isElevationFile(file)
                                || FileSystemUtils.isEmpty(handlers)) {
                            rf = new ResourceFile(file.getAbsolutePath(),
                                    null);
                        } else {
                            Pair<String, String> contentMime = handlers
                                    .get(0).getContentMIME();
                            rf = new ResourceFile(
                                    file.getAbsolutePath(),
                                    contentMime.second,
                                    contentMime.first);
                        }
                        newFiles.add(new ResourceRef(hash, rf));
                    }
                    attachmentHashes.add(hash);
                }

                // Create/edit the user log
                ContentData newContent = log;
                boolean changed = true;
                // A new log comes from Feed.q for this feed and gets a random UUID; an existing
                // log is compared field by field, and if name, map item, formatted time,
                // attachment hashes and hashtags all match, nothing is sent.
                if (newContent == null) {
                    newContent = Feed.q(feed);
                    ((ChangeData) newContent).uid = UUID.randomUUID().toString();
                } else if (FileSystemUtils.isEquals(newContent.title, name)
                        && FileSystemUtils.isEquals(log.mapItemUid,
                                mapItemUID)
                        && FileSystemUtils.isEquals(
                                ((ChangeData) log).p(),
                                dtg)
                        && FileSystemUtils.isEquals(
                                log.attachmentUids, attachmentHashes)
                        && FileSystemUtils.isEquals(
                                ((ChangeData) log).getHashtags(), hashtags)) {
                    changed = false;
                }

                // The fields are written into the content object even when nothing changed; the
                // creator is set to this device on every save.
                newContent.title = name;
                ((ChangeData) newContent).creatorUid = MapView
                        .getDeviceUid();
                newContent.mapItemUid = mapItemUID;
                newContent.attachmentUids.clear();
                newContent.attachmentUids.addAll(attachmentHashes);
                ((ChangeData) newContent).setHashtags(hashtags);
                ((ChangeData) newContent).setCreatedTime(dtg);

                // Unchanged logs skip the sync call but the dialog still closes.
                if (changed)
                    DataSyncUtils.getSyncManager().saveContent(feed,
                            Collections.singletonList(newContent), newFiles);
                dismiss();
                return;
            }
        }
        // Reached when the name is null or blank after trimming.
        DataSyncUtils.showToastResource(R.string.err_log_name);
    }

    /**
     * Hands the current values to the adapter, then removes every row and inflates them all again,
     * so each add or remove rebuilds the whole list.
     */
    private void refreshAttachments() {
        attachmentAdapter.setFiles(attachments.values());
        attachmentsLayout.removeAllViews();
        for (int i = 0; i < attachmentAdapter.getCount(); i++)
            attachmentsLayout.addView(
                    attachmentAdapter.getView(i, null, attachmentsLayout));
    }

    /**
     * Configure the selected map item
     * @param item Map item or null
     */
    private void setMapItem(am item) {
        // A null item shows the placeholder text and hides the icon and the clear button.
        mapItem = item;
        if (mapItem != null) {
            itemCallsign.setText(b.a(mapItem));
            itemIcon.setImageDrawable(mapItem.getIconDrawable());
            itemIcon.setColorFilter(
                    mapItem.getIconColor(), PorterDuff.Mode.MULTIPLY);
            itemIcon.setVisibility(View.VISIBLE);
            clearItemButton.setVisibility(View.VISIBLE);
        } else {
            itemCallsign.setText(R.string.no_item_selected);
            itemIcon.setVisibility(View.GONE);
            clearItemButton.setVisibility(View.GONE);
        }
    }

    /**
     * Configure the date/time of record
     * @param milliseconds Timestamp as a long in Epoch time
     */
    private void setTimestamp(long milliseconds) {
        // The button shows the short display format, while save() formats the stored value
        // separately for the feed.
        dtgButton.setText(TimeUtils.formatTime(milliseconds, false));
        timestamp = milliseconds;
    }

    /**
     * Display downloaded mission files that are not yet attached
     */
    private void showMissionFilePicker() {
        // Only valid, downloaded feed files whose path is not already attached are offered.
        List<FileContent> missionFiles = feed.getFiles();
        List<File> downloadedFiles = new ArrayList<>();
        for (FileContent mf : missionFiles) {
            if (mf.isValid() && mf.isDownloaded()
                    && !attachments.containsKey(mf.getFilePath()))
                downloadedFiles.add(mf.getLocalFile());
        }

        // No downloaded mission files
        if (downloadedFiles.isEmpty()) {
            // With nothing to offer, a toast replaces the picker.
            DataSyncUtils.showToastResource(R.string.no_mission_files);
            return;
        }

        final FileListAdapter adapter = new FileListAdapter(
                downloadedFiles, false);

        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(R.string.mission_files);
        builder.setIcon(R.drawable.ic_folder);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen row is attached and the picker closes; the main dialog stays open.
                addAttachment((File) adapter.getItem(which));
                dialog.dismiss();
            }
        });
        builder.setNegativeButtonRes(R.string.cancel);
        builder.show();
    }

    private void showAddAttachmentMenu() {
        // The branches below assume the click index follows the order the six entries are added:
        // mission file, camera, image, video, local file, choose app, so reordering entries means
        // updating the indices.
        l dialog = new l(mapView, context);
        dialog.a(
                context.getDrawable(R.drawable.ic_add));
        dialog.a(R.drawable.ic_folder, R.string.mission_file);
        dialog.a(R.drawable.ic_quickpic, R.string.camera);
        dialog.a(R.drawable.ic_view_image, R.string.image);
        dialog.a(R.drawable.ic_video_alias, R.string.video);
        dialog.a(R.drawable.ic_download, R.string.local_file);
        dialog.a(R.drawable.ic_app, R.string.choose_app);
        dialog.a(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new receiver is created on every choice, even for the mission file and local
                // file options, which do not use it.
                FileActivityReceiver fileReceiver = new FileActivityReceiver(
                        mapView, feed, UserLogDialog.this);
                if (which == 0) {
                    showMissionFilePicker();
                } else if (which == 1) {
                    fileReceiver.startCameraCapture();
                } else if (which == 2) {
                    fileReceiver.startContentPicker("image/*",
                            R.string.install_gallery);
                } else if (which == 3) {
                    fileReceiver.startContentPicker("video/*",
                            R.string.install_gallery2);
                } else if (which == 4) {
                    pickFiles();
                } else if (which == 5) {
                    // Any content type is accepted here, unlike the image and video options.
                    fileReceiver.startContentPicker("*/*", R.string.install_browser);
                }
            }
        });
        dialog.a(R.string.log_add_attachment, true);
    }

    /**
     * The action code is ignored; any action from the adapter removes the file by its path key.
     */
    @Override
    public void onFileAction(int action, File file) {
        // Remove attachment
        attachments.remove(file.getAbsolutePath());
        refreshAttachments();
    }

    @Override
    public void onTimeSet(long milliseconds) {
        setTimestamp(milliseconds);
    }

    /**
     * Files from outside pickers go through the same add path as the browser and always report
     * success.
     */
    @Override
    public boolean handleFiles(List<File> files) {
        addAttachments(files);
        return true;
    }

    /* DIALOG */

    @Override
    public void cancel() {
        // Valid only after show() has built the dialog.
        alertDialog.cancel();
    }

    @Override
    public void dismiss() {
        alertDialog.dismiss();
    }

    public AlertDialog getAlertDialog() {
        return alertDialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The picker starts from the current timestamp and reports back through onTimeSet.
        if (id == R.id.log_dtg) {
            // Opens date / time (D/T/G) picker
            new TimePickerDialog(mapView, timestamp, this).show();
        } else if (id == R.id.map_select) {
            // Starts the tool to select a map item
            dismiss();
            DropDownManager.a().g();

            // The tool receives the feed id, single selection, and the callback intent carrying
            // this class's action.
            Bundle extras = new Bundle();
            extras.putString("feedUID", feed.getUid());
            extras.putBoolean("multiSelect", false);

            Intent callback = new Intent(ACTION_CREATE_LOG_MAP_SELECT);
            extras.putParcelable("callback", callback);
            // intentFilter is created in show(), which always runs before any click can reach
            // here.
            AtakBroadcast.a().a(this, intentFilter);

            ToolManagerBroadcastReceiver.a().a(
                    "DataSync_ContentSelectTool", extras);
        } else if (id == R.id.delete_map_select) {
            // Deletes current map item selection
            setMapItem(null);
        } else if (id == R.id.import_file) {
            showAddAttachmentMenu();
        }
    }

    // Callback triggered by the content select tool
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and a null action is checked before comparing.
        String action = intent.getAction();
        if (action != null
                && action.equals(ACTION_CREATE_LOG_MAP_SELECT)) {
            // Tool finished; handle the selected map item or file
            DropDownManager.a().h();
            AtakBroadcast.a().a(this);
            String uri = intent.getStringExtra("uri");
            // The returned uri is tried first as a map item, then as a file; if neither resolves,
            // nothing changes but the dialog is still shown again.
            am item = q.a(mapView, uri);
            if (item != null)
                setMapItem(item);
            else {
                File file = q.b(uri);
                if (file != null)
                    addAttachment(file);
            }
            ((View) mapView).post(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            });
        }
    }

    /**
     * Switches every input between editable and read-only together, so the visible controls always
     * match the editable flag that save() checks.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        attachmentAdapter.setShowDelete(this.editable);

        mapSelectView.setVisibility(this.editable ? View.VISIBLE
                : View.GONE);
        // The clear button needs both edit mode and a selected item.
        clearItemButton.setVisibility(
                this.editable && mapItem != null ? View.VISIBLE : View.GONE);
        importFileView.setVisibility(
                this.editable ? View.VISIBLE : View.GONE);

        nameEdit.setEnabled(this.editable);
        hashtagsEdit.setEnabled(this.editable);
        hashtagsEdit.setHint(
                this.editable ? context.getString(R.string.hashtags_hint)
                        : "");
        dtgButton.setEnabled(this.editable);

        // A new log gets the create title; an existing log shows the edit title in edit mode and
        // the other title when read-only.
        alertDialog.setTitle(context
                .getString(log != null
                        ? (this.editable
                                ? R.string.edit_log
                                : R.string.new_log) : R.string.create_log));

        // The edit button only appears read-only, and Cancel is hidden only while viewing an
        // existing log read-only.
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                .setVisibility(this.editable ? View.GONE : View.VISIBLE);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(
                log == null || this.editable
                        ? View.VISIBLE : View.GONE);

        refreshAttachments();
    }

    /**
     * Must be called before show(), which returns early without a feed.
     */
    public UserLogDialog setFeed(Feed feed) {
        this.feed = feed;
        return this;
    }

    /**
     * Must be set before the first show(), because later calls only re-display the dialog already
     * built.
     */
    public UserLogDialog setLog(ContentData log) {
        this.log = log;
        return this;
    }

    /**
     * The dialog is built only once; later calls re-show it, so feed or log changes made
     * afterwards are not picked up.
     */
    public void show() {
        // Mission not initialized
        if (feed == null)
            return;

        // Dialog already created
        if (alertDialog != null) {
            alertDialog.show();
            return;
        }

        // No permission to create a new log
        if (log == null && !feed.hasPermission(2)) {
            DataSyncUtils.showToastResource(
                    R.string.add_item_no_permission);
            return;
        }

        if (!DataSyncUtils.checkFeedState(feed, true, true))
            return;

        // Ensure temp dir exists
        File tempDir = DataSyncMapComponent.TEMP_DIR;
        // A failed mkdir is only logged; it creates just the last directory level, and building
        // the dialog continues regardless.
        if (!tempDir.exists()
                && !tempDir.mkdir())
            Log.e(TAG, "Failed to make directory: " + tempDir);

        // Inflate dialog layout
        dialogView = DataSyncUtils
                .inflateView(R.layout.datasync_create_user_log);

        // Initialize views
        nameEdit = dialogView.findViewById(R.id.log_name);
        hashtagsEdit = dialogView.findViewById(R.id.log_hashtags);
        hashtagsEdit.setMixedInput(true);
        dtgButton = dialogView.findViewById(R.id.log_dtg);
        dtgButton.setOnClickListener(this);
        // Defaults to the current time; an existing log overrides it below.
        setTimestamp(new CoordinatedTime().getMilliseconds());
        itemIcon = dialogView.findViewById(R.id.map_item_icon);
        itemCallsign = dialogView.findViewById(R.id.map_item_callsign);
        mapSelectView = dialogView.findViewById(R.id.map_select);
        mapSelectView.setOnClickListener(this);
        clearItemButton = dialogView
                .findViewById(R.id.delete_map_select);
        clearItemButton.setOnClickListener(this);
        importFileView = dialogView.findViewById(R.id.import_file);
        importFileView.setOnClickListener(this);
        attachmentsLayout = dialogView.findViewById(R.id.attachments);
        // Created with delete buttons on; setEditable turns them off for read-only viewing.
        attachmentAdapter = new FileListAdapter(
                attachments.values(), true);
        attachmentAdapter.addListener(this);

        // Check if editing an existing log or creating a new one
        boolean editable = true;
        if (log != null) {
            // Name
            nameEdit.setText(log.title);

            // Hashtags
            hashtagsEdit.setText(((ChangeData) log).getHashtagsText());

            // Timestamp
            setTimestamp(((ChangeData) log).getTimestamp());

            // Map item
            mapItem = mapView.getRootGroup().b(log.mapItemUid);
            // The icon and label come from the feed's current content, or, if the item was removed
            // but an add entry remains in the change log, from that entry with a removed-item
            // label.
            MapItemContent mapItemEntry = (MapItemContent) feed
                    .getContent(log.mapItemUid);
            FeedChange mapItemChange = feed.changeLog.m(
                    log.mapItemUid);

            // Map item icon and callsign
            String itemCall = null;
            Drawable itemDrawable = null;
            int itemColor = Color.WHITE;
            if (mapItemEntry != null) {
                itemCall = mapItemEntry.getTitle();
                itemDrawable = mapItemEntry.getIconDrawable();
                itemColor = mapItemEntry.getIconColor();
            } else if (mapItemChange instanceof AddContentChange) {
                itemCall = context.getString(R.string.map_item_removed,
                        mapItemChange.getTitle());
                itemDrawable = mapItemChange.getIconDrawable();
                itemColor = ((ChangeData) mapItemChange).getIconColor();
            }
            if (itemCall != null) {
                itemCallsign.setText(itemCall);
                clearItemButton.setVisibility(View.VISIBLE);
            }
            if (itemDrawable != null) {
                itemIcon.setImageDrawable(itemDrawable);
                itemIcon.setVisibility(View.VISIBLE);
            }

            // Tint icon color
            itemIcon.setColorFilter(
                    (itemColor & 0x00FFFFFF) - 0x1000000,
                    PorterDuff.Mode.MULTIPLY);

            // Attachments
            for (String hash : log.attachmentUids) {
                // Only attachments already downloaded locally are listed; others are left out of
                // the map.
                FileContent file = (FileContent) feed.getContent(hash);
                if (file != null && file.isDownloaded())
                    attachments.put(file.p, file.getLocalFile());
            }

            // Viewing existing log
            editable = false;
        }

        // Build alert dialog
        DialogBuilder builder = new DialogBuilder();
        builder.setIcon(R.drawable.ic_user_log);
        builder.setTitle(log != null ? R.string.new_log
                : R.string.create_log);
        builder.setView(dialogView);
        builder.setPositiveButtonRes(R.string.done);
        builder.setNeutralButtonRes(R.string.edit);
        builder.setNegativeButtonRes(R.string.cancel);
        // Back presses and outside taps cannot close it, so only the buttons end the dialog.
        builder.setCancelable(false);
        alertDialog = builder.show();

        // Custom button listeners
        Button posButton = alertDialog
                .getButton(DialogInterface.BUTTON_POSITIVE);
        // Listeners are set on the buttons after the dialog is shown, replacing the default
        // close-on-click, so save() and the edit handler decide whether the dialog closes.
        posButton.setOnClickListener(saveClickListener);
        Button neuButton = alertDialog
                .getButton(DialogInterface.BUTTON_NEUTRAL);
        neuButton.setOnClickListener(editClickListener);
        alertDialog.show();

        // Must come after the dialog is shown, because the buttons it hides exist only then.
        setEditable(editable);

        // Callback to select item from the map
        intentFilter = new AtakBroadcast.DocumentedIntentFilter();
        // Built here so it is ready before the map select button can be clicked.
        intentFilter.a(ACTION_CREATE_LOG_MAP_SELECT,
                "Callback fired after selecting map item to associate with this log");

        // Show a brief hint about user logs
        com.galdetix.android.gui.d.a(
                ((View) mapView).getContext(),
                context.getString(R.string.app_name),
                context.getString(
                        R.string.user_log_hint),
                "datasync.missionlog.entry");
    }
}
