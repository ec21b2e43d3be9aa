/*
 * Offers to remove content from the mission feeds that contain it once it disappears locally. Map
 * item removals, files deleted from a feed, files removed from disk and the a(ConnectionEntry)
 * callback each build a prompt through showPrompt, which the datasyncDisplayRemovalPrompt
 * preference can silence. For a removed map item, its cached CoT is dropped and its attachments
 * are offered alongside the item. Confirmed entries are grouped by feed and sent to the sync
 * manager as one item removal and one file removal per feed.
 */
package com.galdetix.android.datasync.receiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import talvator.datasync.ChangeData;
import talvator.datasync.ClientNames;
import talvator.datasync.CotEventCache;
import talvator.datasync.DataSyncPreferences;
import talvator.datasync.DataSyncUtils;
import talvator.datasync.FeedRepository2;
import talvator.datasync.MissionContentsDialog;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.gui.d;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ai;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.MapItemContent;
import com.galdetix.android.missionapi.model.json.FileContent;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import gov.tak.api.video.ConnectionEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Prompt the user if they want to remove something
 */
public class RemovePromptListener extends LocalContentListener {

    private static final String TAG = "RemovePromptListener";

    /**
     * Registers only for item_removed, the one map event type this listener handles.
     */
    public RemovePromptListener(MapView mapView, Context context) {
        super(mapView, context);

        super.mapView.getMapEventDispatcher().c("item_removed", this);

        super.promptHelper.setIcon(super.context
                .getDrawable(R.drawable.ic_delete));
        super.promptHelper.setTitle(R.string.remove_content_dialog_title);
        super.promptHelper.setMessage(R.string.remove_content_dialog_msg);
    }

    /**
     * Set the text of the "don't remind" button and hide it when it is
     * disabled in the preferences
     */
    private void updateDialogButton() {
        // Same main-thread hop and button handling as the publish listener, with the never-remove
        // label.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            ((Activity) viewContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateDialogButton();
                }
            });
            return;
        }
        AlertDialog dialog = super.promptHelper.getDialog();
        if (dialog != null) {
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                    .setText(context.getString(
                            R.string.never_remove_dont_remind));
            if (!DataSyncPreferences.getBoolean2("datasyncDontAskAgain",
                    true)) {
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                        .setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFileDeleted(Feed feed, FileContent fileItem) {
        showPrompt(Collections.singletonList(feed), fileItem);
    }

    /**
     * The removed file's absolute path serves as the key for finding feeds and content.
     */
    @Override
    public void onFileRemoved(File file) {
        // Attachment removed from local file system - remove from feed?
        promptForUid(file.getAbsolutePath());
    }

    @Override
    protected void onItemEvent(ai event, boolean replay) {
        // Checked here as well as in showPrompt, so a disabled prompt also skips the cache removal
        // below.
        if (!DataSyncPreferences.getBoolean2("datasyncDisplayRemovalPrompt",
                true))
            return;

        am item = event.b();
        if (item == null)
            return;
        // Removals the sync made itself, and those carrying __groupTransfer, are not offered.
        if (item.hasMetaValue("dsLocallyRemoved")
                || item.hasMetaValue("__groupTransfer"))
            return;
        if (!ClientNames.isSupported(
                item))
            return;
        String uid = item.getUID();

        List<Feed> feeds = FeedRepository2.getInstance().findFeeds(uid);
        if (FileSystemUtils.isEmpty(feeds))
            return;

        // The cached CoT for the UID is dropped before the user answers, whatever they choose.
        CotEventCache.getInstance().removeByKey(uid);

        // Each attachment with a local file is offered by its absolute path, then the item itself;
        // content is looked up in the first feed only, through showPromptFor.
        for (Feed f : feeds)
            for (FileContent attachment : f.getFiles(uid)) {
                File file = attachment.getLocalFile();
                if (file != null)
                    showPromptFor(feeds, file.getAbsolutePath());
            }

        showPromptFor(feeds, item.getUID());
    }

    @Override
    protected void showPrompt(List<Feed> feeds, ChangeData cd) {
        // Every removal prompt path passes this check.
        if (!DataSyncPreferences.getBoolean2("datasyncDisplayRemovalPrompt",
                true))
            return;
        super.showPrompt(feeds, cd);
        updateDialogButton();
    }

    @Override
    public void onDontRemind(List<MissionContentsDialog.FeedEntry> remove) {
        Log.d(TAG, "Disabled removal prompt");
        // Only turns the preference off and calls d.a; no removal is sent for the listed entries.
        DataSyncPreferences.set2("datasyncDisplayRemovalPrompt", Boolean.FALSE);
        d.a(viewContext,
                context.getString(R.string.app_name),
                context.getString(
                        R.string.removal_prompt_hidden_hint),
                "datasync.mission.removalprompt");
    }

    @Override
    public void onCancel(List<MissionContentsDialog.FeedEntry> remove) {

    }

    @Override
    public void a(ConnectionEntry connectionEntry) {
        // Returns without prompting when B() is true; otherwise prompts by the entry's v() key.
        if (connectionEntry.B())
            return;
        promptForUid(connectionEntry.v());
    }

    @Override
    public void onConfirm(List<MissionContentsDialog.FeedEntry> remove) {
        Log.d(TAG,
                "Removing " + remove.size() + " mission contents");
        // Entries are grouped by feed UID, so an item and a file in feed A plus an item in feed B
        // give two batches and four sync manager calls; map content contributes its UID and file
        // content its hash.
        Map<String, FeedRemovalBatch> byFeed = new HashMap<>();
        for (MissionContentsDialog.FeedEntry entry : remove) {
            String feedUid = entry.feed.getUid();
            FeedRemovalBatch batch = byFeed.get(feedUid);
            if (batch == null) {
                batch = new FeedRemovalBatch(entry.feed);
                byFeed.put(feedUid, batch);
            }
            ChangeData data = entry.item;
            if (data instanceof MapItemContent) {
                batch.uids.add(data.getUid());
            } else if (data instanceof FileContent) {
                batch.filePaths.add(((FileContent) data)
                        .getHash());
            }
        }
        // removeItems and removeFiles run for every batch even when one of its sets is empty, each
        // getting a fresh list copy of the set.
        for (FeedRemovalBatch batch : byFeed.values()) {
            DataSyncUtils.getSyncManager()
                    .removeItems(batch.feed,
                            new ArrayList<>(batch.uids));
            DataSyncUtils.getSyncManager()
                    .removeFiles(batch.feed,
                            new ArrayList<>(batch.filePaths));
        }
    }

    /**
     * Per-feed accumulator; the sets drop duplicate keys, so an entry listed twice is sent once.
     */
    private static class FeedRemovalBatch {

        final Feed feed;
        final Set<String> filePaths, uids;

        FeedRemovalBatch(Feed feed) {
            this.feed = feed;
            this.filePaths = new HashSet<>();
            this.uids = new HashSet<>();
        }
    }

    @Override
    public void dispose() {
        // Drops the item_removed registration after the base unregistration.
        super.dispose();
        super.mapView.getMapEventDispatcher().d("item_removed", this);
    }
}
