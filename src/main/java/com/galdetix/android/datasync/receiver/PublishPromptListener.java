/*
 * Offers to publish locally created or changed content to the mission feeds that contain it.
 * Persist, refresh and import map events go through onItemEvent into processItemEvent, which
 * updates the CoT cache and sync config for each subscribed, active feed holding the item. When a
 * persisted item's cached event changed, it invalidates the item and, outside replay, later
 * publishes or prompts through publishPersistedItem. File updates, attachments added under an
 * item's folder and ConnectionEntry callbacks in b also reach the dialog via showPrompt, which the
 * datasyncDisplayPublishPrompt preference can silence. The user's choice returns in onConfirm or
 * onDontRemind, which publish map items, events or files through the sync configuration and
 * manager.
 */
package com.galdetix.android.datasync.receiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import atak.core.vl;

import talvator.datasync.ChangeData;
import talvator.datasync.ClientNames;
import talvator.datasync.CotEventCache;
import talvator.datasync.DataSyncPreferences;
import talvator.datasync.DataSyncUtils;
import talvator.datasync.FeedDatabase;
import talvator.datasync.FeedRepository2;
import talvator.datasync.FileStore;
import talvator.datasync.LowPriorityThreadFactory;
import talvator.datasync.MissionContentsDialog;
import talvator.datasync.TimeUtils;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.filesystem.ResourceFile;
import com.galdetix.android.gui.d;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ai;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.MapItemContent;
import com.galdetix.android.missionapi.model.json.FileContent;
import com.galdetix.android.missionapi.net.http.get.GetFeedCotRequest;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import gov.tak.api.video.ConnectionEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Prompt the user if they want to publish something
 */
public class PublishPromptListener extends LocalContentListener {

    private static final String TAG = "PublishPromptListener";

    // Latest pending item event, keyed by item UID and event type
    private final Map<String, ai> pendingItems = new HashMap<>();

    // Used during statesaver sync to refresh all mission feeds
    static final ExecutorService REFRESH_EXECUTOR = Executors
            .newFixedThreadPool(1,
                    new LowPriorityThreadFactory("publishprompt-refreshfeed"));

    /**
     * Only persist, refresh and import events are requested; removals are left to the remove
     * listener. refreshFeeds runs on the constructing thread, so feeds are refreshed before this
     * instance can replay any queued event.
     */
    public PublishPromptListener(MapView mapView, Context context) {
        super(mapView, context);

        super.mapView.getMapEventDispatcher().c("item_refresh", this);

        super.mapView.getMapEventDispatcher().c("item_persist", this);

        super.mapView.getMapEventDispatcher().c("item_imported", this);

        super.promptHelper.setIcon(super.context
                .getDrawable(R.drawable.ic_add));
        super.promptHelper.setTitle(R.string.publish_content_dialog_title);
        super.promptHelper.setCancelable(false);
        super.promptHelper
                .setMessage(R.string.publish_content_dialog_msg);

        // Refresh all feeds
        refreshFeeds();
    }

    /**
     * Check if CoT event was created internally or from DataSync
     *
     * @param b Map event extra
     * @return True if this is internal
     */
    private boolean isInternalRequest(Bundle b) {
        // True only when the bundle exists, has neither a serverFrom nor a from value, and carries
        // internal=true; a null bundle or a missing internal flag counts as external.
        return b != null
                && FileSystemUtils.isEmpty(b.getString("serverFrom"))
                && FileSystemUtils.isEmpty(b.getString("from"))
                && b.getBoolean("internal", false);
    }

    /**
     * Process an item event and update CoT cache for persistent mission feeds
     *
     * @param event Map event
     * @param replay Whether the item is currently being loaded by statesaver
     */
    private void processItemEvent(ai event, boolean replay) {
        // item is non-null here because onItemEvent, the only caller, returns early on a null
        // item.
        final am item = event.b();
        String uid = item.getUID();
        synchronized (pendingItems) {
            // The key joins the UID and the event's a() string, so UID abc with item_persist gives
            // abc-item_persist and a persist and an import of one item are tracked apart; if
            // another thread stored a newer event under the key after onItemEvent put this one,
            // the identity check fails and only the newer event is processed.
            String key = uid + "-" + event.a();
            // Ignore events that have been replaced
            if (pendingItems.get(key) != event)
                return;
            pendingItems.remove(key);
        }

        List<Feed> feeds = FeedRepository2.getInstance().findFeeds(uid);
        if (FileSystemUtils.isEmpty(feeds))
            return;

        // Locally modified by DataSync
        if (item.hasMetaValue("dsLocallyModified")) {
            // Changes made by DataSync itself only resync the cache from the map item; clearing
            // the marker lets the next local edit be treated normally, and returning here skips
            // invalidation, publishing and prompting.
            CotEventCache.getInstance().updateFromMapItem(
                    item);
            item.removeMetaData("dsLocallyModified");
            DataSyncUtils.triggerNotify();
            return;
        }

        final String type = event.a();
        final boolean isPersisted = FileSystemUtils.isEquals(type,
                "item_persist");

        Bundle extra = event.g();

        String from, className;
        boolean doNotRecreate;
        String serverFrom;

        // Without extras every source value is null, so an import is never recognised as coming
        // from DataSync and a persist counts as local.
        if (extra != null) {
            from = extra.getString("from");
            className = extra.getString("fromClass");
            serverFrom = extra.getString("serverFrom");
            doNotRecreate = extra.getBoolean("doNotRecreate");
        } else {
            from = null;
            className = null;
            doNotRecreate = false;
            serverFrom = null;
        }

        boolean isImport = FileSystemUtils.isEquals(type, "item_imported");

        boolean invalidate = false;

        // Null, unsubscribed or inactive feeds are skipped, as are feeds with no content for this
        // UID; every remaining feed gets updateItem even when nothing changed.
        for (Feed f : feeds) {
            if (f == null || !f.isSubscribed() || !f.isActive())
                continue;

            MapItemContent currentItem = (MapItemContent) f.getContent(uid);
            if (currentItem == null)
                continue;

            // An import whose from value is DataSync came from the mission itself, so the feed's
            // copy is marked not dirty.
            if (isImport && FileSystemUtils.isEquals(from, "DataSync")) {
                /* on import of mission contents - mark as clean / internal */
                currentItem.setDirty(false);
            }
            // invalidate becomes true only for a persist without serverFrom where updateFromChange
            // reports a changed CoT; it is never reset in the loop, so one changed feed is enough.
            if (isPersisted && FileSystemUtils.isEmpty(serverFrom)) {
                // Don't invalidate if serverFrom is set, even if the source of the event is local
                if (CotEventCache.getInstance().updateFromChange(
                        currentItem)) {
                    Log.d(TAG,
                            "Invalidate - CoT event has changed: " + uid);
                    invalidate = true;
                } else {
                    Log.d(TAG,
                            "Skipping invalidate - CoT event has not changed");
                }
            }

            // Update the item regardless of whether it changed
            DataSyncUtils.getSyncConfig().updateItem(f, uid,
                    false);
        }

        // During statesaver replay nothing is published or prompted; only the cache and sync
        // config are updated. The publish or prompt covers all of the item's feeds, so it is
        // posted once.
        if (!replay && invalidate) {
            // Publish or prompt for the persisted item after a short delay
            mapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs DELAY_MS (250 ms) later through mapView, by which time
                    // FileStore.invalidateItem below has already run on this thread.
                    publishPersistedItem(event);
                }
            }, DELAY_MS);
        }

        // Invalidate the item if its CoT event has changed
        if (invalidate)
            FileStore.invalidateItem(item);
    }

    /**
     * Publish or prompt the user to publish a map item event
     *
     * @param event Map item event
     */
    private void publishPersistedItem(ai event) {
        // Acts only on persist events whose extras pass isInternalRequest and whose item already
        // has a group; refresh and import events end here without effect.
        final Bundle extra = event.g();

        final String type = event.a();

        final am item = event.b();
        // A true silentDataSyncPublish value makes displayPrompt false, which takes the
        // direct-publish branch below rather than skipping publication; a false
        // datasyncDisplayPublishPrompt preference takes the same branch.
        final boolean doNotPublish = item.getMetaBoolean("silentDataSyncPublish", false);
        final boolean displayPrompt = !doNotPublish && DataSyncPreferences
                .getBoolean2("datasyncDisplayPublishPrompt", true);

        if (FileSystemUtils.isEquals(type, "item_persist")
                && isInternalRequest(extra)) {

            if (item.getGroup() == null) {
                Log.d(TAG,
                        "skipping persist - item has not been added to map yet");
                return;
            }

            // Item persisted - prompt user about publishing
            if (!displayPrompt) {
                String uid = item.getUID();
                List<Feed> feeds = FeedRepository2.getInstance().findFeeds(uid);
                for (Feed feed : feeds)
                    DataSyncUtils.getSyncConfig().publishItem(feed, item, false);
            } else {
                Log.d(TAG, "prompting user to publish: "
                        + item.getUID());
                promptForUid(item.getUID());
            }
        }
    }

    /**
     * Refresh all feeds
     */
    private void refreshFeeds() {

        // Calls refresh on each stored feed on the calling thread; both the constructor and the
        // flush task wait for it before events are handled.
        for (Feed feed : FeedDatabase.getInstance().getFeeds()) {
            // make sure its up to date before the statesaver load.
            feed.refresh();
        }
    }

    /**
     * Set the text of the "don't remind" button and hide it when it is
     * disabled in the preferences
     */
    private void updateDialogButton() {
        // Dialog buttons are views that must be touched on the main thread, so a call from another
        // thread re-posts itself through the Activity; viewContext must be an Activity or the cast
        // throws.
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
                            R.string.always_publish_dont_remind));
            // The neutral button stays visible unless datasyncDontAskAgain is set to false.
            if (!DataSyncPreferences.getBoolean2("datasyncDontAskAgain",
                    true)) {
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setVisibility(
                        View.GONE);
            }
        }
    }

    @Override
    public void onFileUpdated(Feed feed, FileContent oldItem,
            FileContent newItem) {
        // Offers the updated file only for the feed that reported it.
        showPrompt(Collections.singletonList(feed), newItem);
    }

    @Override
    public void onFileAdded(File file) {
        // Checked before any file work so hashing is skipped when prompts are off; showPrompt
        // checks the same preference again.
        if (!DataSyncPreferences.getBoolean2("datasyncDisplayPublishPrompt",
                true))
            return;

        // Attachment added to local file system - publish?
        File parent = file.getParentFile();
        if (parent == null)
            return;
        // The parent directory's name is used as the owning item's UID, so a file at
        // .../abc123/photo.jpg is looked up under abc123.
        String parentUid = parent.getName();

        // Only prompt for feeds that don't already contain this file
        List<Feed> feedList = FeedRepository2.getInstance()
                .findFeeds(parentUid);
        if (!feedList.isEmpty()) {
            List<Feed> promptFeedList = new ArrayList<>();
            Feed feedFrom = null;
            for (Feed feed : feedList) {
                // Only feeds lacking this absolute path are offered; feedFrom ends as the last
                // such feed, and the new FileContent is created from it.
                if (!feed.hasFile(file.getAbsolutePath())) {
                    promptFeedList.add(feed);
                    feedFrom = feed;
                }
            }
            if (FileSystemUtils.isEmpty(promptFeedList))
                return;

            FileContent attachment = Feed.createFile(feedFrom);
            attachment.name = file.getName();
            attachment.size = file.length();
            attachment.parentUid = parentUid;
            attachment.hash = vl.b(file);
            attachment.creatorUid = MapView.getDeviceUid();
            attachment.setCreatedTime(TimeUtils.getCurrentTime());
            // onConfirm later reads this local file back through getLocalFile to upload or replace
            // it.
            attachment.setLocalFile(file);
            attachment.addUid(parentUid);

            showPrompt(promptFeedList, attachment);
        }
    }

    @Override
    protected void onItemEvent(ai event, boolean replay) {

        // Null events or items are dropped, as are items ClientNames does not support.
        if (event == null || event.b() == null)
            return;
        am item = event.b();
        String uid = item.getUID();
        if (!ClientNames.isSupported(
                item))
            return;

        synchronized (pendingItems) {
            // Recording the event before processing lets a later event with the same key supersede
            // this one inside processItemEvent.
            pendingItems.put(uid + "-" + event.a(), event);
        }
        processItemEvent(event, replay);
    }

    @Override
    protected void flushPendingEvents() {
        // Refresh feeds in separate thread
        REFRESH_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Feeds are refreshed first and only then does the base flush set the loaded flag
                // and replay the queue, so events keep being queued throughout the refresh and the
                // replay sees refreshed feeds.
                refreshFeeds();
                PublishPromptListener.super.flushPendingEvents();
            }
        });
    }

    /**
     * Offers the content of a preview feed (see Feed.createFrom) for publishing to the feeds
     */
    public void prompt(List<Feed> feeds, Feed preview) {
        // Each content entry of the preview feed gets its own showPrompt call against the same
        // target feeds.
        for (ChangeData cd : preview.getContents())
            showPrompt(feeds, cd);
    }

    @Override
    protected void showPrompt(List<Feed> feeds, ChangeData cd) {
        // Every publish prompt path passes this check, so turning datasyncDisplayPublishPrompt off
        // silences all of them; the button is adjusted after the dialog is shown.
        if (!DataSyncPreferences.getBoolean2("datasyncDisplayPublishPrompt",
                true))
            return;
        super.showPrompt(feeds, cd);
        updateDialogButton();
    }

    @Override
    public void b(final ConnectionEntry connectionEntry) {
        // Waits DELAY_MS, then prompts only when feeds exist for the entry's v() key and
        // updateFromConnection reports a change to the cache.
        mapView.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<Feed> feeds = FeedRepository2.getInstance()
                        .findFeeds(connectionEntry.v());
                if (FileSystemUtils.isEmpty(feeds)
                        || !CotEventCache.getInstance()
                                .updateFromConnection(connectionEntry))
                    return;
                showPromptFor(feeds, connectionEntry.v());
            }
        }, DELAY_MS);
    }

    @Override
    public void dispose() {
        // Removes the three event types registered in the constructor, after the base
        // unregistration.
        super.dispose();
        super.mapView.getMapEventDispatcher().d("item_refresh", this);
        super.mapView.getMapEventDispatcher().d("item_persist", this);
        super.mapView.getMapEventDispatcher().d("item_imported", this);
    }

    @Override
    public void onCancel(List<MissionContentsDialog.FeedEntry> entries) {

    }

    @Override
    public void onGetFeedCot(Feed feed, GetFeedCotRequest r,
            List<CotEvent> cots) {
        // Only events whose type equals b-i-v update the cache; getType must not return null or
        // equals throws.
        for (CotEvent event : cots) {
            if (event.getType().equals("b-i-v"))
                CotEventCache.getInstance().updateFromEvent(event);
        }
    }

    @Override
    public void onDontRemind(List<MissionContentsDialog.FeedEntry> publish) {
        Log.d(TAG, "Disabled publish prompt");
        // Turning the preference off makes later prompts return early; after calling d.a, the
        // entries the user had selected are still published through onConfirm.
        DataSyncPreferences.set2("datasyncDisplayPublishPrompt", Boolean.FALSE);
        d.a(viewContext,
                context.getString(R.string.app_name),
                context.getString(
                        R.string.publish_prompt_hidden_hint),
                "datasync.mission.publishprompt");
        onConfirm(publish);
    }

    @Override
    public void onConfirm(List<MissionContentsDialog.FeedEntry> publish) {
        // Each entry is published to its own feed; map content uses publishMapItem when its map
        // item is present, otherwise publishEvent when only a CoT event exists, and content with
        // neither is skipped.
        Log.d(TAG, "Publishing " + publish.size() + " mission contents");

        for (MissionContentsDialog.FeedEntry entry : publish) {
            Feed feed = entry.feed;
            ChangeData cd = entry.item;
            if (cd instanceof MapItemContent) {
                MapItemContent contentItem = (MapItemContent) cd;
                if (contentItem.getMapItem() != null) {
                    DataSyncUtils.getSyncConfig().publishMapItem(feed,
                            contentItem.getUid(), true, false);
                } else if (contentItem.getEvent() != null) {
                    DataSyncUtils.getSyncConfig().publishEvent(feed,
                            contentItem.getEvent(), contentItem.getTitle(), null);
                }
            } else if (cd instanceof FileContent) {
                FileContent attachment = (FileContent) cd;
                File file = attachment.getLocalFile();
                // Attachments whose local file no longer exists are skipped.
                if (!FileSystemUtils.isFile(file))
                    continue;
                String remotePath = file.getAbsolutePath();
                // The local absolute path is the content key; if the feed already holds content
                // under it, the file is replaced with the new hash, plus a ResourceFile only when
                // a content type is set, otherwise it is sent as new content.
                FileContent curItem = (FileContent) feed
                        .getContent(remotePath);
                if (curItem != null) {
                    ResourceFile resource = null;
                    String name = attachment.getContentType();
                    if (!FileSystemUtils.isEmpty(name))
                        resource = new ResourceFile(remotePath, name);
                    DataSyncUtils.getSyncManager().replaceFile(feed,
                            remotePath, attachment.getHash(),
                            curItem, resource);
                } else {
                    // Upload attachment to file storage
                    DataSyncUtils.getSyncManager().sendFile(feed,
                            remotePath, null);
                }
            }
        }
    }
}
