/*
 * Runnable posted to the map view that logs the source file's current modification time and hands
 * the finished bitmap, possibly null, to the task's request.
 */
package talvator.datasync;

import android.graphics.Bitmap;

import com.galdetix.coremap.log.Log;

/**
 * Deliver thumbnail on the UI thread
 *
 */
class ThumbnailDelivery implements Runnable {
    final ThumbnailTask task;
    final Bitmap bitmap;

    ThumbnailDelivery(ThumbnailTask task, Bitmap bm) {
        this.task = task;
        bitmap = bm;
    }

    @Override
    public void run() {
        Log.d("ImageCache", "Finished thumbnail for " + task.file
                + " | " + task.file.lastModified());
        task.request.onThumbnailReady(task.file, bitmap);
    }
}
