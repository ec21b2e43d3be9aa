package talvator.datasync;

import atak.core.gd;
import atak.core.rn;
import atak.core.rp;
import atak.core.rt;

import com.galdetix.android.datasync.DataSyncMapComponent;
import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ay;
import com.galdetix.android.maps.be;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.coords.GeoBounds;
import com.galdetix.coremap.maps.coords.GeoCalculations;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.math.PointD;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Queues captures keyed by content URL and runs at most one at a time. Also manages the PNG files
 * in CAPTURE_DIR.
 */
public class FileStore
{

    private static final String TAG = "MapCaptureTool";
    public static final File CAPTURE_DIR = FileSystemUtils.getItem(
            DataSyncMapComponent.DATASYNC_DIR + File.separator + ".screenshots");

    private final MapView mapView;
    private final TimelineReceiver timelineReceiver;
    private final Map<String, MapCaptureRequest> pendingCaptures = new HashMap<>();

    private boolean capturePending = false;
    private boolean enabled = false;

    /**
     * Expired files are purged on creation, before capturing is enabled.
     */
    public FileStore(MapView mapView, TimelineReceiver timelineReceiver) {
        this.mapView = mapView;
        this.timelineReceiver = timelineReceiver;
        // invalidate any Old files
        invalidateExpired();
    }

    private synchronized boolean startCapture(final MapCaptureRequest request) {
        Log.d(TAG, "startCapture: " + request);

        File outputFolder = CAPTURE_DIR;
        // A failed mkdirs is only logged, and the capture still proceeds.
        if (!outputFolder.exists() && !outputFolder.mkdirs())
            Log.w(TAG, "Failed to create output directory: " + outputFolder);

        // first we pick an appropriate zoom level / centroid for the visible content.
        GeoPoint[] points = computeCapturePoints(request.content);
        // Returning false makes the caller complete the request at once, so the queue keeps
        // moving.
        if (points == null) {
            return false;
        }

        // run capture process
        GeoBounds geo = GeoBounds.createFromPoints(points, mapView.isContinuousScrollEnabled());

        if (geo.crossesIDL()) {

            // The fix calculated is for the target center. The image surraounding bounds migh
            // cross the IDL and fail. So we are going to correct it by shifting the contant
            // over.
            final double unwrap = mapView.getIDLHelper().getUnwrap(geo);

            for (int i = 0; i < points.length; i++) {
                points[i] = new GeoPoint(points[i].getLatitude(),
                        adjustLongitude(points[i].getLongitude(), unwrap));
            }
        }
        // Rebuilt from the possibly shifted points.
        geo = GeoBounds.createFromPoints(points);

        final rn job = rn.a(geo);

        if (job == null) {
            return false;
        }

        rt settings = new rt();
        settings.i = DataSyncMapComponent.TEMP_DIR;
        settings.a = points;
        settings.b = true;
        settings.e = 1;
        settings.f = true;
        settings.g = 2d;

        final int MAX_DIMENSION = 300;

        // This evaluates to 300, so MAX_DIMENSION is the effective edge length.
        final int edgeLength = Math.min(600, MAX_DIMENSION);
        settings.c = job.a(settings.a, edgeLength, 1);

        final FeedDownloadTask dotr = new FeedDownloadTask(mapView, this, job, settings, request);

        dotr.execute(new rp[0]);

        return true;
    }

    /**
     * Shifts a longitude by the unwrap value when they lie on opposite sides of the prime meridian
     */
    private double adjustLongitude(double lng, final double unwrap) {
        // this handles a point in the eastern hemisphere
        if (lng > 0d && unwrap < 0d)
            lng += unwrap;

        // this handles a point in the western hemisphere
        else if (lng < 0d && unwrap > 0d)
            lng += unwrap;
        // Only opposite signs cause a shift, and 0 is never moved. For example, with an unwrap of
        // -360 a longitude of 170 comes back as -190.
        return lng;
    }

    private boolean isExpired(File f) {
        // Missing paths and directories never count as expired.
        if (!FileSystemUtils.isFile(f))
            return false;

        // 1200000 ms is 20 minutes.
        final long fileAge = System.currentTimeMillis() - f.lastModified();
        if (fileAge > 1200000L) {
            Log.d(TAG, "expired: " + f.getAbsolutePath());
            return true;
        }
        return false;
    }

    /**
     * Get a surrounding geo bounds for a given item
     * @param item Map item
     * @return Bounds or null if not applicable
     */
    private GeoBounds getBoundsForItem(am item) {
        if (item == null)
            return null;

        // If this item is part of a shape, then use the bounds of that shape
        if (item.hasMetaValue("shapeUID") || item.hasMetaValue("assocSetUID")
                || item.getType().equals("u-r-b-bullseye"))
            item = com.galdetix.android.util.b.c(item);

        if (item instanceof be)
            return ((be) item).getBounds(null);

        GeoPoint center;
        if (item instanceof ay)
            center = ((ay) item).getPoint();
        else if (item instanceof com.galdetix.android.maps.a)
            center = ((com.galdetix.android.maps.a) item).getAnchorItem().getPoint();
        else
            center = null;

        if (center == null)
            return null;

        // Point center gets a basic bounding box
        double rad = 0.001;
        // A 0.001 degree offset on each side gives a box 0.002 degrees tall and wide.
        return new GeoBounds(center.getLatitude() + rad, center.getLongitude() - rad,
                center.getLatitude() - rad, center.getLongitude() + rad);
    }

    /**
     * Returns the corners nw, ne, se, sw, padded and reshaped to twice the ground aspect ratio.
     * Returns null when the content yields no bounds.
     */
    private GeoPoint[] computeCapturePoints(ChangeData content) {
        GeoBounds geo = null;

        // already has geo bounds
        if (content instanceof VisibleItem)
            geo = ((com.galdetix.android.maps.z) content).getBounds(null);
        else if (content instanceof gd)
            geo = getBoundsForItem(((gd) content).getMapItem());

        // null check
        if (geo == null)
            return null;

        // extract the points for image size adjustment
        double north = geo.getNorth();
        double south = geo.getSouth();
        double east = geo.getEast();
        double west = geo.getWest();

        // check and see if there are uniform properties... if so, apply a fudge
        if (Double.compare(east, west) == 0) {
            //apply fudge
            double delta = 0.0001;
            // A zero span would make the ratio divisions below infinite, so a single point is
            // widened by 0.0001 degrees each way.
            east += delta;
            west -= delta;
        }
        if (Double.compare(north, south) == 0) {
            //apply fudge
            double delta = 0.0001;
            north += delta;
            south -= delta;
        }
        final GeoBounds fudgedItemGeo = new GeoBounds(north, west, south, east);
        fudgedItemGeo.setWrap180(true);
        final GeoPoint centroid = fudgedItemGeo.getCenter(null);

        double aspectRatio = computeAspectRatio(fudgedItemGeo);
        // convert to pointD to compute aspect ratio issues
        PointD sw = new PointD(west, south);
        PointD ne = new PointD(east, north);
        PointD nw = new PointD(west, north);
        PointD se = new PointD(east, south);

        // first normalize the coordinate system
        if (fudgedItemGeo.crossesIDL()) {
            final double unwrap = mapView.getIDLHelper().getUnwrap(fudgedItemGeo);
            sw.x = adjustLongitude(sw.x, unwrap);
            ne.x = adjustLongitude(ne.x, unwrap);
            nw.x = adjustLongitude(nw.x, unwrap);
            se.x = adjustLongitude(se.x, unwrap);

            // correct any lines that would now have negative distance between them
            // if we have two west ordinates, ensure that both are in fact the west most
            // ordinate
            double left = Math.min(sw.x, se.x);
            double leftprime = Math.min(nw.x, ne.x);
            double right = Math.max(sw.x, se.x);
            double rightprime = Math.max(nw.x, ne.x);
            sw.x = left;
            se.x = right;
            nw.x = leftprime;
            ne.x = rightprime;
        }

        // Uses the larger of each pair of opposite edges. For example, spans of 4 and 3 give a
        // diagonal of 5, so 1.25 is added on every side.
        final double diagonal = Math
                .hypot(Math.max(Math.abs(nw.x - ne.x), Math.abs(sw.x - se.x)),
                        Math.max(Math.abs(nw.y - sw.y), Math.abs(ne.y - se.y)));

        // flat padding on each side is a quarter of the diagonal
        double padding = diagonal / 4d;

        // adjust the coordinates
        sw.x -= padding;
        nw.x -= padding;
        ne.x += padding;
        se.x += padding;
        sw.y -= padding;
        se.y -= padding;
        ne.y += padding;
        nw.y += padding;

        // now move to the physical limit of latitude
        double neLat = com.galdetix.math.c.c(ne.y, -85d, 85d);
        ne.y = neLat;
        nw.y = com.galdetix.math.c.c(nw.y, -85d, 85d);
        se.y = com.galdetix.math.c.c(se.y, -85d, 85d);
        sw.y = com.galdetix.math.c.c(sw.y, -85d, 85d);

        // now put the aspect ratio back to the locked 2:1 ratio... so that we get
        // a good thumbnail
        final double predominantEW = Math.max(Math.abs(nw.x - ne.x), Math.abs(sw.x - se.x));
        final double predominantNS = Math.max(Math.abs(nw.y - sw.y), Math.abs(ne.y - se.y));
        // view and median are the target EW and NS spans for a width of aspectRatio*2 times the
        // height.
        final double view = predominantNS * (aspectRatio * 2);
        final double median = predominantEW / (aspectRatio * 2);
        final double ratio = predominantEW / predominantNS;
        // With aspectRatio 1: EW 4 and NS 1 give a ratio of 4, so NS becomes median 2. EW 1 and NS
        // 1 give a ratio of 1, so EW becomes view 2. An exact match leaves the corners untouched.
        if (ratio > (aspectRatio * 2)) {
            // going to shift lat lines
            sw.y = centroid.getLatitude() - median / 2;
            se.y = sw.y;
            nw.y = centroid.getLatitude() + median / 2;
            ne.y = nw.y;
        } else if (ratio < (aspectRatio * 2)) {
            // going to shift lng lines
            sw.x = centroid.getLongitude() - view / 2;
            nw.x = sw.x;
            se.x = centroid.getLongitude() + view / 2;
            ne.x = se.x;
        }

        return new GeoPoint[] {
                new GeoPoint(nw.y, nw.x),
                new GeoPoint(ne.y, ne.x),
                new GeoPoint(se.y, se.x),
                new GeoPoint(sw.y, sw.x)
        };
    }

    /**
     * Get capture file for a specific item
     * @param item Item
     * @return Capture file
     */
    public static File getCaptureFile(am item) {
        return getCaptureFileForUid(item.getUID(), CAPTURE_DIR);
    }

    /**
     * Get capture file for a specific item in the given directory
     * @param item Item
     * @param dir Directory
     * @return File
     */
    public static File getCaptureFileIn(am item, File dir) {
        return getCaptureFileForUid(item.getUID(), dir);
    }

    /**
     * Used for generating a capture file from a UID alone
     * @param uid Item UID
     * @param dir Directory
     * @return Capture file
     */
    public static File getCaptureFileForUid(String uid, File dir) {
        // Colons that remain after sanitizing are written as %3A.
        return new File(dir, FileSystemUtils.sanitizeWithSpacesAndSlashes(uid + ".png")
                .replaceAll(":", "%3A"));
    }

    /**
     * Gives the ratio of longitude degrees to latitude degrees that cover equal ground distance at
     * the center. Near 60 degrees latitude, a degree of longitude spans about half the ground of a
     * degree of latitude, so the result is near 2.
     */
    public static double computeAspectRatio(final GeoBounds bounds) {
        final GeoPoint center = bounds.getCenter(null);

        final double minimumDistance;
        minimumDistance = Math.min(
                GeoCalculations.distanceTo(new GeoPoint(center.getLatitude(), bounds.getWest()),
                        new GeoPoint(center.getLatitude(), bounds.getEast())),
                GeoCalculations.distanceTo(new GeoPoint(bounds.getSouth(), center.getLongitude()),
                        new GeoPoint(bounds.getNorth(), center.getLongitude())));
        final double radius = minimumDistance / 2d;
        GeoPoint north = GeoCalculations.pointAtDistance(center, 0d, radius);
        GeoPoint east = GeoCalculations.pointAtDistance(center, 90d, radius);
        GeoPoint south = GeoCalculations.pointAtDistance(center, 180d, radius);
        GeoPoint west = GeoCalculations.pointAtDistance(center, 270d, radius);

        double EW = Math.abs(east.getLongitude() - west.getLongitude());
        double SN = Math.abs(north.getLatitude() - south.getLatitude());
        double view = EW / SN;

        return view;
    }

    /**
     * Invalidate the thumbnail bound to a feed item
     * @param item Feed item
     */
    public static void invalidateItem(am item) {
        invalidateItemIn(item, CAPTURE_DIR);
    }

    /**
     * Invalidate a feed item thumbnail from a specific directory
     * @param item Feed item
     * @param dir Feed directory
     */
    public static void invalidateItemIn(am item, File dir) {
        File file = FileStore.getCaptureFileIn(item, dir);
        invalidateFile(file);
    }

    /**
     * Missing files are only logged. Otherwise the file is deleted and its cached thumbnail
     * dropped.
     */
    public static void invalidateFile(File file) {
        if (!FileSystemUtils.isFile(file)) {
            Log.d(TAG, "invalidate does not exist: " + file.getAbsolutePath());
            return;
        }
        Log.d(TAG, "invalidate: " + file.getAbsolutePath());
        FileSystemUtils.delete(file);
        CachePaths.invalidateThumbnail(file);
    }

    /**
     * capturePending keeps a single capture in flight. It is cleared only in onCaptureComplete or
     * cancelAll.
     */
    private synchronized void processNextCapture() {
        if (capturePending)
            return;

        // capture in progress
        capturePending = true;

        final MapCaptureRequest next;
        // The lock order is this object, then pendingCaptures, and nothing here nests them the
        // other way round. HashMap iteration order is unspecified, so captures need not run in
        // enqueue order.
        synchronized (pendingCaptures) {
            // get the next item from the queue
            next = !pendingCaptures.isEmpty()
                    ? pendingCaptures.entrySet().iterator().next().getValue()
                    : null;
        }

        if (next != null) {
            // The capture starts on the map view's thread. A request that cannot start is
            // completed at once.
            mapView.post(new Runnable() {
                public void run() {
                    final boolean capturing = startCapture(next);
                    if (!capturing) {
                        onCaptureComplete(next);
                    }
                }
            });
        }
    }

    /**
     * Clears both the queue and the in-flight flag.
     */
    public synchronized void cancelAll() {
        synchronized (pendingCaptures) {
            pendingCaptures.clear();
        }
        capturePending = false;

        Log.d(TAG, "Cancelled all pending captures");
    }

    synchronized void onCaptureComplete(MapCaptureRequest next) {
        boolean queueEmpty;
        synchronized (pendingCaptures) {
            // Removed by content URL, the same key used when enqueueing.
            pendingCaptures.remove(next.getContentUrl());
            queueEmpty = pendingCaptures.isEmpty();
        }
        capturePending = false;
        // The queue continues only while enabled, but the timeline refreshes after every
        // completion.
        if (!queueEmpty && enabled)
            processNextCapture();

        timelineReceiver.refreshAdapters();

        Log.d(TAG, "complete: " + next);
    }

    /**
     * Deletes all cached capture files
     */
    public void invalidateAll() {
        invalidateCache(new CacheFileFilter() {
            @Override public boolean accept(File file) {
                return true;
            }
        });
    }

    /**
     * Looks up the queue by the given string and returns the width and height of a queued request,
     * or null.
     */
    public int[] getCaptureSize(String uid) {
        if (FileSystemUtils.isEmpty(uid))
            return null;
        synchronized (pendingCaptures) {
            MapCaptureRequest r = pendingCaptures.get(uid);
            return r != null ? new int[] {
                    r.x, r.y
            } : null;
        }
    }

    public void invalidateExpired() {
        invalidateCache(new CacheFileFilter() {
            @Override public boolean accept(File file) {
                // Files are deleted only while DataSyncConstants.active is set.
                return isExpired(file) && DataSyncConstants.active;
            }
        });
    }

    public void invalidateCache(CacheFileFilter filter) {
        final File[] caps = CAPTURE_DIR.listFiles();

        // listFiles returns null when the directory is missing.
        if (caps == null || caps.length < 1) {
            Log.d(TAG, "invalidateCache empty");
            return;
        }
        Log.d(TAG, "invalidateCache size: " + caps.length);

        for (File f : caps) {
            // A null filter deletes every file.
            if (filter != null && !filter.accept(f))
                Log.d(TAG, "Not expiring: " + f.getAbsolutePath());
            else
                invalidateFile(f);
        }
    }

    public boolean isQueueEmpty() {
        synchronized (pendingCaptures) {
            return pendingCaptures.isEmpty();
        }
    }

    public boolean isQueued(String uid) {
        if (FileSystemUtils.isEmpty(uid))
            return false;
        synchronized (pendingCaptures) {
            return pendingCaptures.containsKey(uid);
        }
    }

    public void refreshTimeline() {
        mapView.post(new Runnable() {
            @Override public void run() {
                timelineReceiver.refreshAdapters();
            }
        });
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns false only when disabled. A request whose content URL is already queued is dropped
     * but still reports true.
     */
    public boolean enqueueCapture(MapCaptureRequest request) {
        if (!enabled) {
            Log.d(TAG, "Skipping capture (tool disabled) " + request);
            return false;
        }
        synchronized (pendingCaptures) {
            if (pendingCaptures.containsKey(request.getContentUrl())) {
                Log.d(TAG, "Skipping capture already in queue: " + request);
                return true;
            }
            pendingCaptures.put(request.getContentUrl(), request);
        }

        // Called after releasing the pendingCaptures lock, which keeps the lock order above.
        processNextCapture();
        return true;
    }

    public boolean capture(EntryBase e) {
        return enqueueCapture(new MapCaptureRequest(e));
    }

    /**
     * Filter used for invalidating cache files
     */
    public interface CacheFileFilter {

        /**
         * Check if a cache file should be deleted
         * @param file Cache file
         * @return True if it should be deleted
         */
        boolean accept(File file);
    }

}
