/*
 * Base for listeners that turn map item events, file and attachment changes and sync callbacks
 * into a dialog listing affected mission feed contents. Map events enter through onMapEvent. Until
 * the statesaver has finished loading, import and remove events are held in pendingEvents and all
 * other events are dropped. The completion broadcast caught in onReceive replays the held events
 * through mapView.post with replay set. After loading, each event goes to the subclass's
 * onItemEvent on one shared background thread. Prompts flow through promptForUid or showPromptFor
 * into showPrompt, which fills the shared MissionContentsDialog, and dispose must be called to
 * undo the constructor's registrations.
 */
package com.galdetix.android.datasync.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import atak.core.J6;
import atak.core.akb;
import atak.core.ud;

import talvator.datasync.ChangeData;
import talvator.datasync.ClientNames;
import talvator.datasync.DataSyncUtils;
import talvator.datasync.FeedRepository2;
import talvator.datasync.FeedRequestListener;
import talvator.datasync.FileChangeWatcher;
import talvator.datasync.LowPriorityThreadFactory;
import talvator.datasync.MissionContentsDialog;

import com.galdetix.android.http.rest.request.GetCotHistoryRequest;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ai;
import com.galdetix.android.maps.aj;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FileContent;
import com.galdetix.android.missionapi.net.http.delete.DeleteFeedItemsRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedCotRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedItemsRequest;
import com.galdetix.android.statesaver.c;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.foxykeep.datadroid.requestmanager.Request;

import gov.tak.api.video.ConnectionEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Common base class for local content listeners
 */
public abstract class LocalContentListener extends BroadcastReceiver implements
        aj.a, FileChangeWatcher.FileChangeListener, J6.a,
        AttachmentWatcher.AttachmentListener,
        MissionContentsDialog.ContentsListener,
        DialogInterface.OnClickListener, FeedRequestListener, akb {

    private static final String TAG = "LocalContentListener";

    // Delay before executing a prompt
    protected static final int DELAY_MS = 250;

    /* Postpone processing of item events until statesaver is complete */
    private boolean statesaverLoaded;

    // Used for item event processing
    private static final ExecutorService EXECUTOR = Executors
            .newSingleThreadExecutor(
                    new LowPriorityThreadFactory(LocalContentListener.class
                            .getSimpleName() + "-onMapEvent"));

    /**
     * Events held while the statesaver is still loading, in arrival order; guarded by its own lock
     * because onMapEvent appends from the dispatching thread while flushPendingEvents drains it
     * from another.
     */
    private final List<ai> pendingEvents = new ArrayList<>();

    protected final MapView mapView;
    protected final Context viewContext;

    protected final Context context;
    protected final MissionContentsDialog promptHelper;

    /**
     * Registrations made here mean every instance must later be disposed; the loaded flag starts
     * from c.c(), and if that is false all item events wait for the completion broadcast.
     */
    protected LocalContentListener(MapView mapView, Context context) {
        this.mapView = mapView;
        this.viewContext = mapView.getContext();
        this.context = context;

        this.promptHelper = new MissionContentsDialog(mapView, context);
        this.promptHelper.setListener(this);
        this.promptHelper.setClickListener(this);
        this.statesaverLoaded = c.c();

        // The receiver matches only this one action, which onReceive turns into
        // flushPendingEvents.
        AtakBroadcast.a().a(this, new AtakBroadcast.DocumentedIntentFilter(
                "com.galdetix.android.statesaver.statesaver_complete_load",
                "Statesaver finished loading all events"));

        FileChangeWatcher.getInstance().addListener(this);
        AttachmentWatcher.getInstance().addListener(this);
        ud.a().j(this);
        DataSyncUtils.getSyncManager().addListener(this);
    }

    /**
     * Setting the flag before draining sends events arriving from now on straight to the executor
     * instead of the list; copying and clearing under the lock keeps onMapEvent from waiting on
     * the replay, which runs later through mapView.post with replay true.
     */
    protected void flushPendingEvents() {
        statesaverLoaded = true;
        final List<ai> pending;
        synchronized (pendingEvents) {
            pending = new ArrayList<>(pendingEvents);
            pendingEvents.clear();
        }
        mapView.post(new Runnable() {
            @Override
            public void run() {
                for (ai e : pending)
                    onItemEvent(e, true);
            }
        });
    }

    /**
     * Check all feeds that this item belongs to and show the user a prompt
     *
     * @param uid Item UID
     */
    protected void promptForUid(String uid) {
        List<Feed> feeds = FeedRepository2.getInstance().findFeeds(uid);
        showPromptFor(feeds, uid);
    }

    /**
     * Show the publish prompt for a given item / feed
     *
     * @param feeds Feed to check for
     * @param cd Change data
     */
    protected void showPrompt(List<Feed> feeds, ChangeData cd) {
        if (cd == null)
            return;
        promptHelper.addFeeds(feeds, cd);
        promptHelper.show();
    }

    /**
     * Check for feeds based on the UID and show the prompt for it
     *
     * @param feeds List of feeds
     * @param uid UID of the item
     */
    protected void showPromptFor(List<Feed> feeds, String uid) {
        // The change data is looked up only in the first feed of the list; if getContent returns
        // null there, showPrompt returns without showing anything.
        if (FileSystemUtils.isEmpty(feeds))
            return;
        ChangeData cd = feeds.get(0).getContent(uid);
        showPrompt(feeds, cd);
    }

    @Override
    public void onDeleteFeedItems(Feed feed, DeleteFeedItemsRequest r,
            List<String> uids) {

    }

    @Override
    public void onGetFeedCot(Feed feed, GetFeedCotRequest r,
            List<CotEvent> cots) {

    }

    @Override
    public void onPutFeedItems(Feed feed, PutFeedItemsRequest request) {

    }

    @Override
    public void onGetCotHistory(Feed feed, GetCotHistoryRequest r,
            Bundle b) {

    }

    @Override
    public void onRequestComplete(Request request, String errorCode,
            String message) {

    }

    /**
     * Final so every subclass gets the same queuing: item_added still updates ClientNames during
     * loading, events before loading are queued (import, remove) or dropped (all others), and
     * afterwards each event reaches onItemEvent on the single low-priority EXECUTOR thread, one at
     * a time in submission order.
     */
    @Override
    public final void onMapEvent(final ai event) {
        String type = event.a();
        if ("item_added".equals(type)) {
            am item = event.b();
            if (item != null) {
                ClientNames.markAdded(
                        item.getUID());
            }
        }

        if (!statesaverLoaded) {
            // Only import and remove events are queued until statesaver has loaded
            if ("item_imported".equals(type) || "item_removed".equals(type)) {
                synchronized (pendingEvents) {
                    pendingEvents.add(event);
                }
            }
            return;
        }
        EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                onItemEvent(event, false);
            }
        });
    }

    /**
     * Handle map event
     *
     * @param event Map event
     * @param replay Whether the item is currently being loaded by statesaver
     */
    protected abstract void onItemEvent(ai event, boolean replay);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if (FileSystemUtils.isEquals(intent.getAction(),
                "com.galdetix.android.statesaver.statesaver_complete_load")) {
            flushPendingEvents();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    public void a(ConnectionEntry connectionEntry) {

    }

    public void b(ConnectionEntry connectionEntry) {

    }

    @Override
    public void onFileUpdated(Feed feed, FileContent oldItem,
            FileContent newItem) {

    }

    @Override
    public void onFileDeleted(Feed feed, FileContent fileItem) {

    }

    @Override
    public void onFileAdded(File file) {

    }

    @Override
    public void onFileRemoved(File file) {

    }

    /**
     * Undoes each registration made in the constructor; subclasses extend this to drop their own
     * map event types.
     */
    @Override
    public void dispose() {
        AtakBroadcast.a().a(this);
        FileChangeWatcher.getInstance().removeListener(this);
        AttachmentWatcher.getInstance().removeListener(this);
        ud.a().k(this);
        DataSyncUtils.getSyncManager().removeListener(this);
    }
}
