/*
 * Builds a 600x300 thumbnail for one capture request. On construction it sorts map items into
 * primary ones (the requested item or file and what belongs to it) and nearby ones, and pre-draws
 * bundles for anything that can draw itself. When the cached map image arrives through a(rn, rt,
 * File), it scales that image and draws nearby items at half opacity with primary items on top. It
 * then stamps a timestamp, writes the PNG through a temporary file and registers it with the
 * timeline tracker. The item sets, screenshot map and point counts are filled by collectSelection
 * and preCalculateScreenshots and only read by the drawing methods, so collection has to run
 * first.
 */
package talvator.datasync;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;

import atak.core.adk;
import atak.core.aej;
import atak.core.jh;
import atak.core.rn;
import atak.core.rt;
import atak.core.ru;
import atak.core.rv;

import com.galdetix.android.datasync.timeline.TimelineSnapshotTracker;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ak;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ar;
import com.galdetix.android.maps.ay;
import com.galdetix.android.maps.bd;
import com.galdetix.android.maps.be;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.coords.GeoPointMetaData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;

/**
 * Renders the map items around a capture request onto a thumbnail
 */
class DataSyncCapturePP extends rv implements ru.a {

    private static final String TAG = "DataSyncCapturePP";

    // Query limit and point count above which points are drawn smaller
    private static final int MAX_COUNT = 100;

    /**
     * Pre-drawn bundles, keyed by data-file URI for captureItems and by item UID for map items, so
     * a URI equal to a UID would share one entry.
     */
    private final Map<String, Bundle> screenshots = new HashMap<>();
    /**
     * Items tied directly to the request; drawn last, at full opacity and with the larger point
     * sizes.
     */
    private final Set<am> primaryItems = new HashSet<>();
    /**
     * Items around the request, drawn beneath a half-transparent layer; the file path removes
     * primary items from this set, and the shared loop in collectSelection skips them.
     */
    private final Set<am> nearbyItems = new HashSet<>();
    /**
     * Data files that pre-draw and draw themselves; filled by both collection paths and drawn
     * before any map item.
     */
    private final Set<com.galdetix.android.data.h> captureItems = new HashSet<>();
    /**
     * Options for the overlay deepFindItems queries: visible items only, and at most MAX_COUNT
     * results.
     */
    private final Map<String, String> queryParams = new HashMap<>();

    /**
     * Number of ar items in each set, counted at the end of collectSelection; at MAX_COUNT or
     * more, a(Canvas) halves the point size.
     */
    private int primaryPointCount = 0;
    private int nearbyPointCount = 0;

    /**
     * The request being captured; when null, collection finds nothing and a(am, String) accepts
     * every item.
     */
    private final MapCaptureRequest source;

    DataSyncCapturePP(MapView mapView, rn drawer,
            rt presentation, MapCaptureRequest source) {
        super(mapView, drawer, presentation);
        this.source = source;
        queryParams.put("visibleOnly", "true");
        // The limit is stored in R and in the query options before preCalculateScreenshots runs,
        // so the first collection already uses it.
        this.R = MAX_COUNT;
        queryParams.put("limit", String.valueOf(MAX_COUNT));
        preCalculateScreenshots();
    }

    /**
     * Attempt to create a FOV marker for an item given a picture file
     * @param item Item to create FOV for
     * @param file Picture file
     * @return FOV marker or null if not possible
     */
    private bd createFovItem(am item, File file) {
        if (file == null)
            return null;
        GeoPointMetaData gp = null;
        double azimuth = Double.NaN;
        float hfov = Float.NaN;
        String name = file.getName();
        File parent = file.getParentFile();
        // Files passing the first filter are read with GDAL. Azimuth comes from GPSDIR and goes
        // through b.a with the point, and HFOV (default 20) is read only when a direction exists,
        // so a file without GPSDIR keeps both NaN and yields no marker.
        if (com.galdetix.android.image.g.b.accept(parent, name)) {
            Dataset dataset = gdal.Open(file.getAbsolutePath());
            gp = GeoPointMetaData.wrap(jh.c(dataset));
            azimuth = jh.a(dataset, "GPSDIR",
                    Double.NaN);
            if (!Double.isNaN(azimuth)) {
                azimuth = com.galdetix.android.util.b.a(gp.get(),
                        azimuth);
                hfov = jh.a(dataset,
                        "HFOV", 20.0F);
            }
        } else if (com.galdetix.android.image.g.a.accept(parent, name)) {
            // Files passing the second filter are read as TIFF metadata; without metadata there is
            // no marker. Files matching neither filter keep NaN angles and also return null.
            TiffImageMetadata metadata = com.galdetix.android.image.a.b(file);
            if (metadata == null)
                return null; // Nothing to work with
            gp = GeoPointMetaData.wrap(com.galdetix.android.image.a.d(metadata));
            // The direction is narrowed through float before being widened back to double.
            double dir = (float) com.galdetix.android.image.a.a(metadata,
                    TiffConstants.GPS_TAG_GPS_IMG_DIRECTION, Double.NaN);
            String ref = com.galdetix.android.image.a.a(metadata,
                    TiffConstants.GPS_TAG_GPS_IMG_DIRECTION_REF, "M");
            // A reference of "M", which is also the default when the tag is absent, sends the
            // direction through b.a with the point; any other reference uses it unchanged.
            if (ref.charAt(0) == 'M')
                azimuth = com.galdetix.android.util.b.a(gp.get(), dir);
            else
                azimuth = dir;
            hfov = com.galdetix.android.image.a.b(metadata,
                    "HorizontalFOV", 20.0F);
        }
        // A marker is made only when both angles are known. For example, a TIFF with a direction
        // but no HorizontalFOV still gets hfov 20 and a marker.
        if (!Double.isNaN(azimuth)
                && !Float.isNaN(hfov)) {
            // When the file gave no point, an ay item supplies its own.
            if (gp == null && item instanceof ay)
                gp = ((ay) item)
                        .getGeoPointMetaData();
            // The "-fov" suffix is the same one collectItemsByUid searches for when it looks up an
            // existing FOV item.
            bd fov = new bd(item.getUID()
                    + "-fov");
            fov.a(gp);
            fov.a((float) azimuth, hfov,
                    150.0F);
            return fov;
        }
        return null;
    }

    /**
     * Called last in a(Canvas), so the timestamp is drawn over all items.
     */
    private void drawBackground(Canvas canvas) {
        CachePaths.drawTimestamp(canvas);
    }

    private void collectFileOverlayItems(String uid) {

        com.galdetix.android.overlay.c overlay = super.t
                .getMapOverlayManager().a("fileoverlays");
        if (!(overlay instanceof com.galdetix.android.overlay.f))
            return;
        com.galdetix.android.overlay.f overlayGroup = (com.galdetix.android.overlay.f) overlay;

        File f;
        try {
            Uri uri = Uri.parse(uid);
            if (uri == null || FileSystemUtils.isEmpty(uri.getPath()))
                return;
            f = new File(uri.getPath());
        } catch (Exception e) {
            Log.e("DataSyncCapturePP",
                    "Failed to parse file URI: " + uid);
            return;
        }
        com.galdetix.android.data.h dataFile = com.galdetix.android.data.j
                .b().a(f);
        if (dataFile == null)
            return;

        // Capture-capable data files are pre-drawn separately
        if (dataFile instanceof com.galdetix.android.imagecapture.b) {
            captureItems.add(dataFile);
            return;
        }

        // IDs from an aej file are matched against each item's "fsid" metadata (default -1). Any
        // other file leaves the set empty, so no query-function item becomes primary for it.
        Set<Long> dpIds = new HashSet<>();
        if (dataFile instanceof aej)
            dpIds.addAll(((aej) dataFile).c());
        final List<com.galdetix.android.overlay.c> fileOverlays = overlayGroup
                .b();

        for (com.galdetix.android.overlay.c ov : fileOverlays) {

            final ak rootGroup = ov
                    .getRootGroup();
            com.galdetix.android.maps.p qf = ov
                    .getQueryFunction();
            // Each overlay is handled one of three ways: through its query function, through an
            // adk root group matched by a child's FILEPATH, or through any other root group
            // matched by each item's "file" metadata.
            if (qf != null) {
                Collection<am> dpItems = qf
                        .deepFindItems(super.x,
                                queryParams);
                for (am item : dpItems) {
                    if (dpIds.contains(item
                            .getMetaLong("fsid", -1L)))
                        primaryItems.add(item);
                }
                nearbyItems.addAll(dpItems);
            } else if (rootGroup != null) {
                if (ov instanceof adk) {
                    // Match the child group that belongs to this file
                    for (ak child : rootGroup
                            .h()) {
                        // Only the first child whose FILEPATH equals the file's absolute path
                        // contributes primary items; the break ends the scan.
                        if (FileSystemUtils.isEquals(
                                child.getMetaString(
                                        "FILEPATH", null),
                                f.getAbsolutePath())) {
                            primaryItems.addAll(
                                    child
                                            .deepFindItems(
                                                    super.x,
                                                    queryParams));
                            break;
                        }
                    }
                    nearbyItems
                            .addAll(rootGroup
                                    .deepFindItems(
                                            super.x,
                                            queryParams));
                } else {
                    Collection<am> waypointItems = rootGroup
                            .deepFindItems(super.x,
                                    queryParams);
                    for (am item : waypointItems) {
                        if (FileSystemUtils.isEquals(
                                item.getMetaString("file",
                                        null),
                                f.getAbsolutePath()))
                            primaryItems.add(item);
                    }
                    nearbyItems.addAll(waypointItems);
                }
            }
        }

        // Don't double show
        nearbyItems.removeAll(primaryItems);
    }

    /**
     * Handles non-file requests. It finds the map item by UID and adds it to primaryItems together
     * with related items: an associated shape, an FOV item, child-group members, route points and
     * an anchor item. Nothing is added when the UID resolves to no item.
     */
    private void collectItemsByUid(String uid) {
        am item = DataSyncUtils.findMapItem(uid);
        if (item == null)
            return;

        primaryItems.add(item);

        if (item instanceof ar) {
            // Prefer the associated shape over the marker
            am shape = com.galdetix.android.util.b.c(item);
            // The shape replaces item, so the type, child-group, route and anchor checks below
            // look at the shape, not the original marker.
            if (item != shape && !(shape instanceof com.galdetix.android.toolbars.k)) {
                primaryItems.add(shape);
                item = shape;
            }

            String vuid = item.getType();
            // Check for FOV
            if (vuid.equals("b-m-p-s-p-loc")) {
                // The lookup uses the request UID plus "-fov", not the shape's UID.
                am fov = DataSyncUtils
                        .findMapItem(uid + "-fov");
                if (fov != null)
                    primaryItems.add(fov);
            }
            // Check for image FOV
            else if (vuid.equals("b-i-x-i")) {
                List<File> images = com.galdetix.android.util.g
                        .b(uid);
                // An empty image list returns from the whole method, which skips the child-group,
                // route and anchor steps for this item.
                if (FileSystemUtils.isEmpty(images))
                    return;
                // Only the first image is used
                bd fov = createFovItem(item,
                        images.get(0));
                if (fov != null)
                    primaryItems.add(fov);
            }
        }

        // If this item has a child group, add all of its items
        if (item instanceof atak.core.kb) {
            ak group = ((atak.core.kb) item)
                    .getChildMapGroup();
            if (group != null)
                primaryItems.addAll(group.j());
        }

        // Add route points
        if (item instanceof com.galdetix.android.routes.f) {
            // A null or empty point array adds nothing.
            ay[] items = ((com.galdetix.android.routes.f) item).s();
            if (!FileSystemUtils.isEmpty(items))
                primaryItems.addAll(Arrays.asList(items));
        }

        // Check if this item has an associated anchor point
        if (item instanceof com.galdetix.android.maps.a) {
            com.galdetix.android.maps.a holder = (com.galdetix.android.maps.a) item;
            if (holder.getAnchorItem() != null)
                primaryItems.add(holder.getAnchorItem());
        }
    }

    /**
     * Used for UID requests: results from every file overlay become nearby items, and every
     * registered capture-capable data file is queued, whether or not it relates to the request.
     */
    private void collectOverlayItems() {
        com.galdetix.android.overlay.c overlay = super.t
                .getMapOverlayManager().a("fileoverlays");
        if (!(overlay instanceof com.galdetix.android.overlay.f))
            return;
        com.galdetix.android.overlay.f overlayGroup = (com.galdetix.android.overlay.f) overlay;

        final List<com.galdetix.android.overlay.c> fileOverlays = overlayGroup
                .b();

        for (com.galdetix.android.overlay.c ov : fileOverlays) {
            final ak rootGroup = ov
                    .getRootGroup();
            com.galdetix.android.maps.p qf = ov
                    .getQueryFunction();
            if (qf != null) {
                nearbyItems.addAll(qf.deepFindItems(
                        super.x, queryParams));
            } else if (rootGroup != null) {
                nearbyItems.addAll(rootGroup
                        .deepFindItems(super.x,
                                queryParams));
            }
        }
        List<com.galdetix.android.data.h> dataFiles = com.galdetix.android.data.j
                .b().d();
        for (com.galdetix.android.data.h f : dataFiles) {
            if (f instanceof com.galdetix.android.imagecapture.b)
                captureItems.add(f);
        }
    }

    /**
     * n is always one fifth of m; for example, a scale factor of 10 sets m to a(10) and n to
     * a(10)/5.
     */
    private void setScaleFactor(float scaleFactor) {
        this.m = this.a(scaleFactor);
        this.n = this.m / 5f;
    }

    /**
     * Gather the data from the map needed before drawing the image
     */
    public synchronized void preCalculateScreenshots() {
        // The set is final and initialised, so this can only be null if the method runs before
        // field initialisers, as it would from a superclass constructor.
        if (primaryItems == null)
            return;
        // Any exception is logged and swallowed, which can leave screenshots only partly filled;
        // drawing then skips the entries that are missing.
        try {

            //gather all the data needed to process the image
            collectSelection();

            // Pre-draw screenshots
            screenshots.clear();
            // Data-file bundles are keyed by URI, the same key a(Canvas) looks them up with.
            for (com.galdetix.android.data.h df : captureItems) {
                Bundle screenshot = ((com.galdetix.android.imagecapture.b) df)
                        .preDrawCanvas(this);
                if (screenshot != null)
                    screenshots.put(df.getURI(), screenshot);
            }
            // Primary and nearby items are pre-drawn alike, keyed by UID for a(am).
            List<am> items = new ArrayList<>();
            items.addAll(primaryItems);
            items.addAll(nearbyItems);
            for (am item : items) {
                // Pre-draw capture-capable items
                if (!(item instanceof com.galdetix.android.imagecapture.b))
                    continue;
                Bundle screenshot = ((com.galdetix.android.imagecapture.b) item)
                        .preDrawCanvas(this);
                if (screenshot != null)
                    screenshots.put(item.getUID(), screenshot);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to pre-calculate screenshot", e);
        }
    }

    /**
     * Clears both item sets and collects items for the request type: file URLs go through the
     * file-overlay path, anything else through the overlay and UID paths. It then adds visible
     * root-group items inside x that are not primary, and finally counts the ar items in each set.
     * A missing request or empty URL leaves both sets empty.
     */
    public void collectSelection() {

        primaryItems.clear();
        nearbyItems.clear();

        if (source == null)
            return;

        String uid = source.getResourceUrl();
        if (FileSystemUtils.isEmpty(uid))
            return;

        //add any items that are relevant
        if (uid.startsWith("file://"))
            collectFileOverlayItems(uid);
        else {
            collectOverlayItems();
            collectItemsByUid(uid);
        }

        //collect the nearby items
        ak rootGroup = super.t
                .getRootGroup();
        Collection<am> allItems = null;
        if (rootGroup != null) {
            // Unlike the overlay queries, this one passes no options, which is why the loop below
            // checks visibility itself.
            allItems = rootGroup.deepFindItems(
                    super.x, null);
        }

        if (allItems != null) {
            Log.d(TAG, "Found nearby items: "
                    + allItems.size());

            // Add potential nearby items
            for (am item : allItems) {
                if (item != null && item.getVisible()
                        && !primaryItems.contains(item)) {
                    nearbyItems.add(item);
                }
            }
        }

        // Count how many points are in the primary and nearby items
        for (am item : primaryItems) {
            if (item instanceof ar)
                primaryPointCount++;
        }

        for (am item : nearbyItems) {
            if (item instanceof ar)
                nearbyPointCount++;
        }
    }

    /**
     * Draws the thumbnail from the cached image and saves it
     * @param drawer the image drawer
     * @param presentation the presenter for the drawer
     * @param cachedImage the cached image
     */
    public void a(rn drawer,
            rt presentation, File cachedImage) {

        // We no longer need the drawer
        drawer.dispose();

        // Nothing to do
        if (!FileSystemUtils.isFile(cachedImage))
            return;

        // Attempt to load the cached image
        com.galdetix.android.imagecapture.j imageCache = new com.galdetix.android.imagecapture.j(cachedImage,
                drawer.c(), drawer.d());

        // Thumbnail size is 600x300
        int reqWidth = (int) a();
        int reqHeight = (int) b();
        // The cached image is loaded at the drawer's c() and d() sizes and requested at a() by b()
        // (600 by 300). A null bitmap ends the method with nothing saved or recorded.
        Bitmap thumbnail = imageCache.b(reqWidth,
                reqHeight);
        if (thumbnail == null)
            return;

        // Update scaling according to the thumbnail
        this.B = this.b()
                / Math.min(imageCache.getWidth(),
                        imageCache.getHeight());

        // Draw the thumbnail to a canvas
        Canvas c = new Canvas(thumbnail);
        // B, set just above, is 300 divided by the cached image's shorter side; for example,
        // 300/1200 = 0.25 for a 1600x1200 capture. The items are then drawn straight onto the
        // thumbnail bitmap.
        this.a(c);

        // Save the thumbnail to disk and free its memory
        File file = new File(FileStore.CAPTURE_DIR, source.getContentUrl()
                + ".png");
        // The PNG goes to a .tmp sibling first and is renamed to "<content URL>.png" in
        // CAPTURE_DIR only after the stream is closed, so the final name never points at a
        // half-written file.
        File tmp = new File(file.getAbsolutePath()
                + ".tmp");
        FileOutputStream fos = null;
        try {
            Log.v(TAG, "Saving thumbnail to " + tmp);
            fos = new FileOutputStream(tmp);
            thumbnail.compress(
                    Bitmap.CompressFormat.PNG, 100,
                    fos);
            // The thumbnail is not used after compression, so its pixels are released here.
            thumbnail.recycle();
        } catch (IOException e) {
            Log.w(TAG, "Failed to save cached thumbnail to "
                    + tmp, e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignore) {
                }
            }

            // Move the temporary file into place
            if (tmp.exists() && tmp.renameTo(file))
                Log.v(TAG,
                        "Finished saving thumbnail to "
                                + file);
        }

        // Add the snapshot to the timeline
        MapCaptureRequest src = this.source;
        // The timestamp comes from the feed's change-log entry for the content UID, or from the
        // request's own content when the log has none.
        ChangeData model = src.feed.changeLog
                .m(src.content.getUid());
        if (model == null) // Fall back to the request's model
            model = this.source.content;
        MiniSnapshot miniSnapshot = new MiniSnapshot();
        miniSnapshot.timestamp = model
                .getTimestamp();
        miniSnapshot.captureInfo = p();
        miniSnapshot.setFile(file);
        // The request's bounds are stored in the tracker, keyed by the saved file.
        TimelineSnapshotTracker.getInstance().storeBounds(file,
                src.getBounds());
    }

    /**
     * Fixed thumbnail width; used both to request the bitmap and, through b(), to derive B.
     */
    public float a() {
        return 600;
    }

    public float b() {
        return 300;
    }

    /**
     * Draws in a fixed order: capture data-file bundles first, then nearby items sorted by rv.L
     * inside a faded layer, then primary items sorted the same way at full opacity, then the
     * timestamp. Data files without a bundle are skipped. Returns true in every case.
     */
    public synchronized boolean a(Canvas canvas) {
        this.h = canvas;
        this.f = 1.333333f;
        this.p = a(28f);

        for (com.galdetix.android.data.h df : captureItems) {
            Bundle screenshot = screenshots
                    .get(df.getURI());
            if (screenshot != null)
                ((com.galdetix.android.imagecapture.b) df)
                        .drawCanvas(this, screenshot);
        }

        final List<am> sorted = new ArrayList<>(
                nearbyItems);
        Collections.sort(sorted, rv.L);

        // Everything drawn until restoreToCount is composited at alpha 128 of 255, so nearby items
        // appear at about half opacity under the primary ones.
        final int saveCount = canvas.saveLayerAlpha(
                0,
                0,
                canvas.getWidth(),
                canvas.getHeight(),
                128);
        // set the scale factor of this drawable -- if there are 100 or more points in the nearby items, reduce the point size
        setScaleFactor(
                (nearbyPointCount < MAX_COUNT) ? 10f
                        : 5f);
        for (am ni : sorted)
            a(ni);

        canvas.restoreToCount(saveCount);

        sorted.clear();
        sorted.addAll(primaryItems);
        Collections.sort(sorted, rv.L);

        // widgets.c items keep scale 10; other primary items use 18, or 9 once there are MAX_COUNT
        // or more primary points. For example, 150 primary points gives 9.
        for (am pi : sorted) {
            if (pi instanceof com.galdetix.android.widgets.c)
                setScaleFactor(10f);
            else
                setScaleFactor((primaryPointCount < MAX_COUNT)
                        ? 18f
                        : 9f);
            a(pi);
        }

        drawBackground(canvas);
        return true;
    }

    /**
     * Resets drawing state through o(), then draws only visible capture-capable items that have a
     * pre-drawn bundle; any other item passed here is not drawn.
     */
    protected void a(am item) {
        o();

        if (item instanceof com.galdetix.android.imagecapture.b
                && item.getVisible()) {

            Bundle screenshot = screenshots
                    .get(item.getUID());
            if (screenshot == null)
                return;

            if (item instanceof be) {
                double stroke = ((be) item)
                        .getStrokeWeight();
                // Strokes below 1 set q to a(0.5/stroke), so a stroke of 0.25 gives a(2.0). Other
                // strokes keep the a(0.5) value that o() just set.
                if (stroke < 1) {
                    final double sw = 0.5f / stroke;
                    this.q = this.a((float) sw);
                }
            }

            ((com.galdetix.android.imagecapture.b) item)
                    .drawCanvas(this, screenshot);
        }
    }

    /**
     * Filters items by the request in order: missing item or ID, no request, empty URL and file
     * URLs short-circuit as shown; otherwise an item passes only if its own UID, or the UID of the
     * item b.c returns for it, equals the request URL.
     */
    public boolean a(am item, String id) {

        // Reject missing items or IDs
        if (item == null || FileSystemUtils.isEmpty(id))
            return false;

        // Without a request, allow everything
        if (source == null)
            return true;

        // If there are no targeted items then allow everything
        String uid = source.getResourceUrl();
        if (FileSystemUtils.isEmpty(uid))
            return true;

        // If this is a requested targeted file then allow all other items
        if (uid.startsWith("file://"))
            return true;

        // If this UID is directly targeted then accept it
        if (FileSystemUtils.isEquals(uid, item.getUID()))
            return true;

        // Accept the item if the targeted UID matches its associated item
        if (FileSystemUtils.isEquals(uid,
                com.galdetix.android.util.b.c(item).getUID()))
            return true;

        // Reject this map item
        return false;
    }

    @Override
    public void o() {
        // After the inherited reset, q is set to a(0.5), which a(am) builds on for thin strokes.
        super.o();
        this.q = a(0.5f);
    }

    public void x() {
        // Intentionally does nothing
    }
}
