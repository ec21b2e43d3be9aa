/*
 * Keeps an in-memory map from each timeline snapshot image in the capture directory to its
 * geographic bounds, and deletes snapshots when map content in their area changes. The map is
 * filled once, on a single low-priority background thread, from each capture file's metadata;
 * storeBounds later updates single entries on the map view's thread. Map item events (persist,
 * add, remove) and the callbacks received through j.b() registration both lead to
 * removeSnapshotsMatching. It deletes every snapshot whose bounds contain the item's point or
 * intersect the item's bounds, drops those entries, and then notifies once. dispose undoes the
 * listener registrations made in the constructor.
 */
package com.galdetix.android.datasync.timeline;

import android.content.Context;

import atak.core.vl;

import talvator.datasync.ClientNames;
import talvator.datasync.CachePaths;
import talvator.datasync.DataSyncPreferences;
import talvator.datasync.DataSyncUtils;
import talvator.datasync.FeedRepository2;
import talvator.datasync.FileStore;
import talvator.datasync.ImageMetadata;
import talvator.datasync.LowPriorityThreadFactory;
import talvator.datasync.MissionContentsDialog;

import com.galdetix.android.data.h;
import com.galdetix.android.data.i;
import com.galdetix.android.data.j;
import com.galdetix.android.data.q;
import com.galdetix.android.datasync.receiver.LocalContentListener;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ai;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ay;
import com.galdetix.android.maps.be;
import com.galdetix.android.maps.z;
import com.galdetix.android.statesaver.c;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.maps.coords.GeoBounds;
import com.galdetix.coremap.maps.coords.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TimelineSnapshotTracker extends LocalContentListener
        implements i {

    /**
     * One shared worker thread runs loads one at a time, for all instances.
     */
    private static final ExecutorService EXECUTOR2 = Executors
            .newSingleThreadExecutor(new LowPriorityThreadFactory(
                    "TimelineSnapshotTracker"));

    private static final String TAG12 = "TimelineSnapshotTracker";

    /**
     * Set once per instance on the first load, so later submitted loads return at once.
     */
    private volatile boolean initialized = false;
    /**
     * Concurrent map because loads run on the executor, storeBounds updates on the map view
     * thread, and deletions run on the event threads.
     */
    private final Map<File, GeoBounds> boundsByFile = new ConcurrentHashMap<>();

    private static TimelineSnapshotTracker INSTANCE;

    public static TimelineSnapshotTracker getInstance() {
        return INSTANCE;
    }

    public TimelineSnapshotTracker(MapView view, Context context) {
        super(view, context);
        // Each new tracker replaces the shared instance.
        INSTANCE = this;

        mapView.getMapEventDispatcher().c("item_persist", this);
        mapView.getMapEventDispatcher().c("item_added", this);
        mapView.getMapEventDispatcher().c("item_removed", this);
        j.b().a(this);

        // Load snapshots in background
        if (c.c())
            EXECUTOR2.submit(new Runnable() {
                @Override
                public void run() {
                    loadSnapshots();
                }
            });
    }

    /**
     * Synchronized with the initialized check so that the constructor's load and the one from
     * flushPendingEvents cannot both scan the directory.
     */
    private synchronized void loadSnapshots() {
        if (initialized)
            return;
        initialized = true;
        boundsByFile.clear();

        File dir = FileStore.CAPTURE_DIR;
        if (!dir.exists())
            return;
        File[] captures = dir.listFiles();
        if (FileSystemUtils.isEmpty(captures))
            return;
        for (File capture : captures) {
            ImageMetadata metadata = new ImageMetadata(capture);
            // Captures whose metadata has no bounds are left out of the map, so they are never
            // deleted by area.
            if (metadata.bounds != null)
                boundsByFile.put(capture, metadata.bounds);
        }
    }

    private boolean isSnapshotsEnabled() {
        return com.galdetix.math.c.b(
                (Integer) DataSyncPreferences.get(
                        "datasyncTimelineSnapshots"), 2);
    }

    @Override
    protected void onItemEvent(ai event, boolean persist) {
        if (event == null || event.b() == null)
            return;
        if (!isSnapshotsEnabled())
            return;

        am item = event.b();
        // Besides the enabled check above, a stored value of 0 also ends the call here.
        if ((Integer) DataSyncPreferences.get(
                "datasyncTimelineSnapshots") == 0)
            return;
        if (!ClientNames.isSupported(item))
            return;

        // First tries to use a point for filtering, otherwise uses bounds
        // This removes any snapshots that contain the point or intersect the bounds
        if (item instanceof ay) {
            // Point items delete only snapshots whose bounds contain that point; bounded items
            // fall to the intersection test below.
            final GeoPoint point = ((ay) item).getPoint();
            if (point != null)
                removeSnapshotsMatching(new BoundsFilter() {
                    @Override
                    public boolean matches(File file, GeoBounds bounds) {
                        return bounds.contains(point);
                    }
                });
        } else if (item instanceof be) {
            GeoBounds bounds = ((be) item).getBounds(null);
            if (bounds != null)
                removeSnapshotsIntersecting(bounds);
        }
    }

    @Override
    protected void flushPendingEvents() {
        // Queues another load before the base class flushes; once initialized is set, that load
        // returns without rescanning.
        EXECUTOR2.submit(new Runnable() {
            @Override
            public void run() {
                loadSnapshots();
            }
        });
        super.flushPendingEvents();
    }

    /**
     * Store the bounds of a snapshot image file in memory.
     *
     * @param file Image file
     * @param bounds Image file bounds, or null to remove
     */
    public void storeBounds(final File file, final GeoBounds bounds) {

        // Strip the altitude from the bounds so only the lat/lon values
        // are kept, then recurse into this function with the stripped bounds
        if (bounds != null && (GeoPoint.isAltitudeValid(bounds.getMinAltitude())
                || GeoPoint.isAltitudeValid(bounds.getMaxAltitude()))) {
            GeoBounds stripped = new GeoBounds(bounds.getSouth(),
                    bounds.getWest(), bounds.getNorth(), bounds.getEast());
            stripped.setWrap180(bounds.crossesIDL());
            storeBounds(file, stripped);
            return;
        }

        // Done on the map view thread and checked at that time: a file that no longer exists, or
        // null bounds, removes the entry rather than storing it.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                if (!file.exists() || bounds == null)
                    boundsByFile.remove(file);
                else
                    boundsByFile.put(file, bounds);
            }
        });
    }

    @Override
    public void a(h item) {
        // When the item's URI resolves to an existing file, its vl.b value is looked up as a feed
        // key, and a notify is triggered if that feed exists.
        File media = q.b(item.getURI());
        if (FileSystemUtils.isFile(media)) {
            String md5 = vl.b(media);
            if (FeedRepository2.getInstance().getFeed(md5) != null)
                DataSyncUtils.triggerNotify();
        }
        // Only this callback is gated by the preference; b and c remove snapshots regardless of
        // it.
        if ((Integer) DataSyncPreferences.get(
                "datasyncTimelineSnapshots") == 0)
            return;
        removeSnapshotsFor(item);
    }

    @Override
    public void b(h item) {
        removeSnapshotsFor(item);
    }

    @Override
    public void c(h item) {
        removeSnapshotsFor(item);
    }

    private void removeSnapshotsFor(h item) {
        // Only z items with bounds cause a deletion; their thumbnail cache is cleared first, and
        // then intersecting snapshots are deleted.
        if (item instanceof z) {
            GeoBounds bounds = ((z) item).getBounds(null);
            if (bounds != null) {
                // Delete cache data
                File file = q.b(item.getURI());
                if (file != null)
                    CachePaths.removeThumbnail(file);

                // Delete timeline snapshots
                removeSnapshotsIntersecting(bounds);
            }
        }
    }

    private interface BoundsFilter {
        boolean matches(File snapshot, GeoBounds bounds);
    }

    private void removeSnapshotsMatching(BoundsFilter filter) {
        List<File> deleted = new ArrayList<>();
        // Iterating a ConcurrentHashMap while other threads update it raises no exception, but
        // entries added during the loop may or may not be checked.
        for (Map.Entry<File, GeoBounds> entry : boundsByFile.entrySet()) {
            File snapshot = entry.getKey();
            GeoBounds bounds = entry.getValue();
            if (filter.matches(snapshot, bounds)) {
                FileSystemUtils.delete(snapshot);
                deleted.add(snapshot);
            }
        }

        // Entries are removed after the loop, and a single notify covers the whole batch; when
        // nothing matched, no notify is sent.
        if (!deleted.isEmpty()) {
            for (File file : deleted)
                boundsByFile.remove(file);

            DataSyncUtils.triggerNotify();
        }
    }

    private void removeSnapshotsIntersecting(final GeoBounds boundsToRemove) {
        removeSnapshotsMatching(new BoundsFilter() {
            @Override
            public boolean matches(File snapshot, GeoBounds bounds) {
                return boundsToRemove.intersects(bounds);
            }
        });
    }

    @Override
    public void dispose() {
        super.dispose();

        // Unregistering mirrors the constructor, so no further events reach a disposed tracker.
        j.b().b(this);

        mapView.getMapEventDispatcher().d("item_persist", this);
        mapView.getMapEventDispatcher().d("item_added", this);
        mapView.getMapEventDispatcher().d("item_removed", this);
    }

    /**
     * Mission-contents dialog responses leave snapshot state unchanged.
     */
    @Override
    public void onConfirm(List<MissionContentsDialog.FeedEntry> candidates) {
    }

    @Override
    public void onDontRemind(List<MissionContentsDialog.FeedEntry> candidates) {
    }

    @Override
    public void onCancel(List<MissionContentsDialog.FeedEntry> candidates) {
    }

}
