/*
 * Publishes map items whose "entry" meta is "user", and newly added video connections, to each
 * feed that passes the writable checks. It publishes directly or hands a preview to a prompt
 * listener, depending on the "datasyncDisplayPublishPrompt" preference. Map events come in through
 * onItemEvent and onMapEvent. Items still marked "creating" wait in pendingItems until a persist
 * event re-runs the same handling, and a remove event drops them. Video connections come in
 * through b and are checked after a delay.
 */
package com.galdetix.android.datasync.receiver;

import android.content.Context;
import android.view.View;

import talvator.datasync.DataSyncPreferences;
import talvator.datasync.ClientNames;
import talvator.datasync.DataSyncUtils;
import talvator.datasync.FeedDatabase;
import talvator.datasync.FeedRepository2;
import talvator.datasync.LocalContentEvent;
import talvator.datasync.MissionContentsDialog;
import talvator.datasync.VideoDataSyncComponent;

import com.galdetix.android.maps.MapEvent;
import com.galdetix.android.maps.MapItem;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ai;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import gov.tak.api.video.ConnectionEntry;

import java.util.ArrayList;
import java.util.List;

public class AutoPublishListener extends LocalContentListener {

    private static final String TAG = "AutoPublishListener";

    private final PublishPromptListener publishPrompt;
    /**
     * An item added twice while "creating" is held twice, and each remove drops only one copy.
     */
    private final List<MapItem> pendingItems = new ArrayList<>();

    public AutoPublishListener(MapView mapView, Context pluginContext,
            PublishPromptListener publishPrompt) {
        super(mapView, pluginContext);

        // Prompt user for confirmation on publish
        this.publishPrompt = publishPrompt;

        // The three event types passed with this listener to c() here are passed to d() in
        // dispose, so the two sets must change together.
        super.mapView.getMapEventDispatcher().c(
                MapEvent.ITEM_ADDED, this);
        super.mapView.getMapEventDispatcher().c(
                MapEvent.ITEM_REMOVED, this);
        super.mapView.getMapEventDispatcher().c(
                MapEvent.ITEM_PERSIST, this);
    }

    private void handleItemAdded(MapItem item) {
        if (!ClientNames.isSupported(item)
                || !FileSystemUtils.isEquals(item.getMetaString(
                        "entry", null), "user"))
            return;

        // If the item still has "creating" meta when ITEM_PERSIST re-runs this method, it is
        // parked again rather than published.
        if (item.hasMetaValue("creating")) {
            // Publish once the item is persisted
            Log.d(TAG, "Monitoring new item for future publish: " + item);
            pendingItems.add(item);
            return;
        }

        List<Feed> feeds = getPublishFeeds();
        if (FileSystemUtils.isEmpty(feeds))
            return;

        // User wants to be prompted to publish
        if (DataSyncPreferences.getBoolean2(
                "datasyncDisplayPublishPrompt", true)) {
            // Only the first feed shapes the preview, while the prompt still gets the whole list;
            // feeds is non-empty here, so get(0) is in range.
            Feed previewFeed = Feed.createFrom(feeds.get(0), item);
            publishPrompt.prompt(feeds, previewFeed);
            return;
        }

        // Automatically publish map item to all feeds
        for (Feed feed : feeds)
            DataSyncUtils.getSyncConfig().publishItem(feed, item, true);
    }

    private void handleVideoAdded(ConnectionEntry conn) {
        List<Feed> feeds = getPublishFeeds();
        if (FileSystemUtils.isEmpty(feeds))
            return;

        // Video was imported or received
        if (VideoDataSyncComponent.containsConnection(conn)) {
            Log.d(TAG, "Skipping video \"" + conn.g()
                    + "\" - was imported or received");
            return;
        }

        // Video already exists in a feed
        List<Feed> existFeeds = FeedRepository2.getInstance()
                .findFeeds(conn.v());
        if (!FileSystemUtils.isEmpty(existFeeds)) {
            Log.d(TAG, "Skipping video \"" + conn.g()
                    + "\" - already exists in " + existFeeds.size()
                    + " feed(s)");
            return;
        }

        // User wants to be prompted to publish
        if (DataSyncPreferences.getBoolean2(
                "datasyncDisplayPublishPrompt", true)) {
            Feed previewFeed = Feed.createFrom(feeds.get(0), conn);
            publishPrompt.prompt(feeds, previewFeed);
            return;
        }

        // Automatically publish video to all feeds
        for (Feed feed : feeds)
            DataSyncUtils.getSyncConfig().publishConnection(feed, conn);
    }

    /**
     * Gets the feeds that can be published to
     * @return List of writable feeds
     */
    private List<Feed> getPublishFeeds() {
        // Filters in place by index, and the i-- after each removal re-checks the element that
        // shifted into slot i. Example: [W, R, R, W], where R fails isWritable or s0, loses the
        // first R, steps back, then loses the second R, leaving [W, W].
        List<Feed> writableFeeds = FeedDatabase.getInstance().getFeeds();
        for (int i = 0; i < writableFeeds.size(); i++) {
            if (!writableFeeds.get(i).isWritable() || !writableFeeds.get(i).s0()) {
                writableFeeds.remove(i);
                i--;
            }
        }
        return writableFeeds;
    }

    public void onItemsAdded(List<LocalContentEvent.Change> items) {
        // Not used
    }

    public void onItemsUpdated(List<LocalContentEvent.Change> items) {
        // Not used
    }

    public void onItemsRemoved(List<LocalContentEvent.Change> items) {
        // Not used
    }

    // Not used: prompts are shown through publishPrompt
    @Override
    public void onDontRemind(List<MissionContentsDialog.FeedEntry> content) {
    }

    @Override
    public void onCancel(List<MissionContentsDialog.FeedEntry> content) {
    }

    @Override
    public void onConfirm(List<MissionContentsDialog.FeedEntry> content) {
    }

    @Override
    protected void onItemEvent(ai event, boolean replay) {
        // The replay flag is passed as fromFeed, which onMapEvent does not read.
        onMapEvent(event, replay);
    }

    protected void onMapEvent(MapEvent mapEvent, boolean fromFeed) {
        MapItem item = mapEvent.getItem();
        switch (mapEvent.getType()) {
            case MapEvent.ITEM_ADDED:
                handleItemAdded(item);
                break;
            case MapEvent.ITEM_REMOVED:
                pendingItems.remove(item);
                break;
            case MapEvent.ITEM_PERSIST:
                // remove returns false for items that were never parked, so persisting an ordinary
                // item does not publish it.
                if (pendingItems.remove(item))
                    handleItemAdded(item);
                break;
        }
    }

    @Override
    public void b(ConnectionEntry connectionEntry) {
        onVideoAdded(connectionEntry);
    }

    public void onVideoAdded(final ConnectionEntry conn) {
        ((View) super.mapView).postDelayed(new Runnable() {
            @Override
            public void run() {
                handleVideoAdded(conn);
            }
        }, 250);
    }

    @Override
    public void dispose() {
        // The superclass is disposed first, then this listener is passed to d() for each event
        // type it was subscribed to.
        super.dispose();
        super.mapView.getMapEventDispatcher().d(
                MapEvent.ITEM_ADDED, this);
        super.mapView.getMapEventDispatcher().d(
                MapEvent.ITEM_REMOVED, this);
        super.mapView.getMapEventDispatcher().d(
                MapEvent.ITEM_PERSIST, this);
    }

}
