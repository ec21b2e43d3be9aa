/*
 * Runs on the load pool, fetching or building one file's thumbnail, then posting a delivery to the
 * map view for the request callback.
 */
package talvator.datasync;

import android.graphics.Bitmap;
import android.view.View;

import java.io.File;

/**
 * Retrieve a thumbnail either from the cache or by generating it on the fly
 *
 */
class ThumbnailTask implements Runnable {
    final CachePaths owner;
    final File file;
    final CachePaths.ThumbnailFactory factory;
    final CachePaths.ThumbnailRequest request;

    ThumbnailTask(CachePaths cp, File f, CachePaths.ThumbnailFactory tf,
                  CachePaths.ThumbnailRequest req) {
        owner = cp;
        file = f;
        factory = tf;
        request = req;
    }

    @Override
    public void run() {
        // May be null if no cache reference is obtained or generation fails.
        Bitmap result = owner.loadOrCreateThumbnail(file, factory);
        ((View) owner.mapView).post(new ThumbnailDelivery(this, result));
    }
}
