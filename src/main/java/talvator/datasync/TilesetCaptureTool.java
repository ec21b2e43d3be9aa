/*
 * Takes one snapshot at a time of tileset files that match a raster layer and writes each as a PNG
 * to the output file given at enqueue time. pendingCaptures, keyed by source file, holds waiting
 * requests and the active one until it finishes, and its monitor also guards activeCapture.
 * enqueue starts work only when the map was empty; startCapture finds the matching layer, derives
 * capture corners and options, and runs an ru task with this tool as listener. The completion
 * callback saves the image and starts the request pollNext returns. Size reports and completions
 * post refreshAdapters to the receiver.
 */
package talvator.datasync;

import android.graphics.Bitmap;
import android.view.View;

import atak.core.rn;
import atak.core.rt;
import atak.core.ru;

import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.layers.LayersMapComponent;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.graphics.GLCapture;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.map.layer.feature.geometry.Envelope;
import com.galdetix.math.PointD;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TilesetCaptureTool implements ru.a, ru.b {

    private static final String TAG = "TilesetCaptureTool";

    private final MapView mapView;
    private final TimelineReceiver receiver;
    /**
     * Holds every unfinished request, including the active one, so isQueued stays true during a
     * capture.
     */
    private final Map<File, CaptureRequest> pendingCaptures = new HashMap<>();
    /**
     * Set by startCapture and cleared only by pollNext; null means no capture is running.
     */
    private CaptureRequest activeCapture;

    public TilesetCaptureTool(MapView mapView, TimelineReceiver receiver) {
        this.mapView = mapView;
        this.receiver = receiver;
    }

    /**
     * width and height stay 0 until a(width, height) reports them for the active request.
     */
    private static class CaptureRequest {
        File file;
        File outputFile;
        int width, height;
    }

    /**
     * Returns {width, height} for this file's request, or null when none is queued; a request not
     * yet active gives {0, 0}.
     */
    public int[] getSize(File file) {
        synchronized (pendingCaptures) {
            CaptureRequest req = pendingCaptures.get(file);
            return req != null ? new int[] {req.width, req.height} : null;
        }
    }

    public boolean isQueued(File file) {
        synchronized (pendingCaptures) {
            return pendingCaptures.containsKey(file);
        }
    }

    /**
     * A source that is not a regular file, or a null output, gives false; a file already queued
     * gives true and keeps its first output file.
     */
    public boolean enqueue(File f, File outputFile) {
        if (!FileSystemUtils.isFile(f) || outputFile == null)
            return false;
        if (isQueued(f))
            return true;

        CaptureRequest req = new CaptureRequest();
        req.file = f;
        req.outputFile = outputFile;

        boolean startCapture = false;
        synchronized (pendingCaptures) {
            // A capture starts only when the map was empty before this put, meaning none is active
            // or waiting; otherwise the request waits until the completion callback polls it. When
            // it does start here, the result is startCapture's, so an unmatched layer makes
            // enqueue return false.
            startCapture = pendingCaptures.isEmpty();
            pendingCaptures.put(f, req);
        }

        if (startCapture) {
            return startCapture(req);
        }
        return true;
    }

    private boolean startCapture(CaptureRequest req) {
        Log.d(TAG, "Starting capture for " + req.file);
        synchronized (pendingCaptures) {
            // activeCapture is set before the layer lookup so that, if the lookup fails, pollNext
            // can retire this request as the active one.
            activeCapture = req;
        }
        String filePath = req.file.getAbsolutePath();

        // Find the raster layer for the file
        com.galdetix.map.layer.raster.r layersMgr = LayersMapComponent.a();
        com.galdetix.map.layer.raster.l tiles = null;
        com.galdetix.map.layer.raster.aa.a cursor = null;
        try {
            // The first layer whose f() value matches the file's absolute path by pathMatches is
            // used; a query failure is logged and leaves tiles null, and close errors in finally
            // are ignored.
            cursor = layersMgr.a();
            com.galdetix.map.layer.raster.e e;
            while (cursor.moveToNext()) {
                e = cursor.a();
                if (e != null && pathMatches(e.f(), filePath)) {
                    tiles = (com.galdetix.map.layer.raster.l) e;
                    break;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed to query files", ex);
        } finally {
            if (cursor != null)
                try {
                    cursor.close();
                } catch (Exception ignore) {
                }
        }

        // When rn.a yields null, pollNext retires this request, the next pending one is started in
        // its place, and false is returned for this file whatever that next start returns.
        rn captureSubject = rn.a(tiles);
        if (captureSubject == null) {
            // Not a capturable raster layer
            req = pollNext();
            if (req != null)
                startCapture(req);
            return false;
        }

        final Envelope mbbs = tiles.j();
        rt opts = new rt();
        opts.i = FileStore.CAPTURE_DIR;
        opts.e = 1;
        opts.d = 1.0;
        opts.b = true;
        opts.f = true;
        // opts.g = 2.0 is the target width-to-height ratio of the capture box below; the other
        // fields hold the same values for every capture.
        opts.g = 2.0;

        // Layers whose b() is "mobac" capture the whole envelope, corners ordered top-left,
        // top-right, bottom-right, bottom-left.
        if (tiles.b().equals("mobac")) {
            opts.a = new GeoPoint[] {
                new GeoPoint(mbbs.maxY, mbbs.minX),
                new GeoPoint(mbbs.maxY, mbbs.maxX),
                new GeoPoint(mbbs.minY, mbbs.maxX),
                new GeoPoint(mbbs.minY, mbbs.minX),
            };

            final int textureSize = Math.min(600, 300);
            // textureSize is always 300, and opts.c is two less than captureSubject.a(...) floored
            // at 0, so a result of 1 gives 0 and 5 gives 3.
            opts.c = Math.max(captureSubject.a(opts.a, textureSize, 1) - 2, 0);
        } else {
            int srsid = tiles.g();
            // A layer reporting -1 falls back to 4326.
            if (srsid == -1)
                srsid = 4326;

            // get the XY coordinates for the local SRS
            rn.b p = new rn.b(srsid);

            // collect the tileset's corners
            PointD[] points = new PointD[4];
            for (int i = 0; i < points.length; i++) {
                points[i] = new PointD(0.0, 0.0);
            }
            p.a(new GeoPoint(mbbs.maxY, mbbs.minX), points[0]);
            p.a(new GeoPoint(mbbs.maxY, mbbs.maxX), points[1]);
            p.a(new GeoPoint(mbbs.minY, mbbs.maxX), points[2]);
            p.a(new GeoPoint(mbbs.minY, mbbs.minX), points[3]);

            // compute the centroid
            final PointD centroid = new PointD(0.0, 0.0);
            // Each corner weighs 0.25, so the centroid is the plain mean of the four projected
            // corners.
            for (int i = 0; i < points.length; i++) {
                centroid.x += (0.25 * points[i].x);
                centroid.y += (0.25 * points[i].y);
            }

            // compute the desired capture bounds
            double captureWidth = Math.min(
                    Math.abs(points[1].x - points[0].x),
                    Math.abs(points[2].x - points[3].x));
            // Width is the shorter of the top and bottom edges and height the shorter of the right
            // and left edges, so the box fits inside a skewed quad.
            double captureHeight = Math.min(
                    Math.abs(points[2].y - points[1].y),
                    Math.abs(points[3].y - points[0].y));

            // The box is trimmed to ratio opts.g: width 10 by height 2 has aspect 5 > 2, so width
            // becomes 4; 10 by 10 has aspect 1, so height becomes 5. A zero height gives infinite
            // aspect and then zero width.
            final double imageryAspect = (captureWidth / captureHeight);
            if (imageryAspect > opts.g) {
                captureWidth = captureHeight * opts.g;
            } else {
                captureHeight = captureWidth / opts.g;
            }

            final double centerX = centroid.x;
            final double centerY = centroid.y;
            // The trimmed box is centred on the centroid of the projected corners.
            final double left = centerX - (captureWidth / 2.0);
            final double right = centerX + (captureWidth / 2.0);
            final double bottom = centerY - (captureHeight / 2.0);
            final double top = centerY + (captureHeight / 2.0);

            opts.a = new GeoPoint[4];
            for (int i = 0; i < points.length; i++) {
                // Mutable points are created so p.a can write into them; these corners run
                // bottom-left, bottom-right, top-right, top-left, unlike the mobac order.
                opts.a[i] = GeoPoint.createMutable();
            }
            p.a(new PointD(left, bottom), opts.a[0]);
            p.a(new PointD(right, bottom), opts.a[1]);
            p.a(new PointD(right, top), opts.a[2]);
            p.a(new PointD(left, top), opts.a[3]);

            // Here opts.c is one less than captureSubject.f(), floored at 0.
            opts.c = Math.max(captureSubject.f() - 1, 0);
        }

        // This tool is passed both to the constructor and to task.a, matching its two interfaces;
        // true means the task was started, not that the capture succeeded.
        ru task = new ru(captureSubject, opts, this);
        task.a(this);
        task.execute();
        return true;
    }

    private static boolean pathMatches(String filePath, String path) {
        if (FileSystemUtils.isEquals(filePath, path)) {
            return true;
        } else {
            int protocolIdx = filePath.indexOf("://");
            if (protocolIdx == -1)
                return false;
            String protocol = filePath.substring(0, protocolIdx);
            if (protocol.equals("file")) {
                return com.galdetix.android.data.q.b(filePath)
                        .getAbsolutePath().equals(path);
            } else if (protocol.equals("zip")) {
                filePath = com.galdetix.android.data.q.a(filePath);
                if (FileSystemUtils
                        .isEquals(filePath, path)) {
                    return true;
                } else {
                    // A zip entry matches when the converted path continues past path with '/':
                    // with path "/sd/a.zip" (9 characters) and filePath "/sd/a.zip/tiles",
                    // indexOf('/', 9) is 9 and the 9-character prefix equals path.
                    protocolIdx = filePath.indexOf('/', path.length());
                    if (protocolIdx == -1)
                        return false;
                    return filePath.substring(0, protocolIdx).equals(path);
                }
            }
        }
        return false;
    }

    /**
     * Stores the reported size on the active request only, so a report after pollNext is dropped,
     * yet the receiver is refreshed either way.
     */
    public void a(int width, int height) {
        synchronized (pendingCaptures) {
            if (activeCapture != null) {
                activeCapture.width = width;
                activeCapture.height = height;
            }
        }
        notifyReceiverChanged();
    }

    @Override
    public void a(final rn file, final rt options, File capture) {
        File out = null;
        CaptureRequest req = null;
        // The output file is read and the next request chosen under one lock before the image is
        // handled, so the finished request is already out of the map when the next one starts.
        synchronized (pendingCaptures) {
            if (activeCapture != null) {
                Log.d(TAG, "Finished capture for " + activeCapture.file);
                out = activeCapture.outputFile;
            }

            req = pollNext();
        }

        // With no capture file nothing is written; with no active request there is no output file
        // and only an error is logged.
        if (capture != null) {
            if (out != null) {
                final com.galdetix.android.imagecapture.j handle = new com.galdetix.android.imagecapture.j(
                        capture, file.c(), file.d());

                // If the handle check fails, the temporary file is removed, the next request is
                // started and the receiver is refreshed before returning.
                if (!handle.h()) {
                    FileSystemUtils.delete(capture);
                    if (req != null)
                        startCapture(req);
                    notifyReceiverChanged();
                    return;
                }

                final Bitmap b;
                // 600 by 300 matches the 2.0 ratio in opts.g; the temporary capture is deleted
                // right after the bitmap is produced, before compression.
                b = handle.b(600, 300);

                // remove the temporary file
                FileSystemUtils.delete(capture);

                // try to save the resulting screenshot as a PNG
                try {
                    // A failed save is only logged; the next request is still started below, and
                    // the finished request counts as done either way.
                    GLCapture.compress(b, 100, Bitmap.CompressFormat.PNG, out, true);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to save screenshot: " + out, e);
                }
            } else {
                Log.e(TAG, "Failed to save screenshot: " + out);
            }
        }
        // This runs whether or not a capture file was delivered.
        if (req != null)
            startCapture(req);
        notifyReceiverChanged();
    }

    /**
     * Retires the active request and returns any remaining one without making it active; HashMap
     * iteration gives no FIFO order, so later requests may be captured before earlier ones.
     */
    private CaptureRequest pollNext() {
        synchronized (pendingCaptures) {
            if (activeCapture != null) {
                pendingCaptures.remove(activeCapture.file);
                activeCapture = null;
            }
            if (pendingCaptures.isEmpty())
                return null;
            return pendingCaptures.entrySet().iterator().next().getValue();
        }
    }

    /**
     * Posting through the map view runs refreshAdapters on that view's UI thread, whatever thread
     * invoked the callback.
     */
    private void notifyReceiverChanged() {
        ((View) mapView).post(new Runnable() {
            @Override
            public void run() {
                receiver.refreshAdapters();
            }
        });
    }

}
