/*
 * Runs a capture job whose background step delegates to the inherited a(rp...) and, when that
 * returns true, passes a_3, b, g and the request to DataSyncCapturePP. On completion it reports
 * the request to the FileStore, deletes the file at g, and queues the same request again if its
 * bounds moved since construction.
 */
package talvator.datasync;

import atak.core.rn;
import atak.core.rp;
import atak.core.rt;
import atak.core.ru;

import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.maps.coords.GeoBounds;

public class FeedDownloadTask extends ru
        implements ru.b {

    private final MapCaptureRequest params;
    private final GeoBounds bounds;
    private final FileStore listener;

    private final MapView mapView;

    public FeedDownloadTask(MapView mapView, FileStore listener, rn mapSource,
            rt listener2, MapCaptureRequest params) {
        super(mapSource, listener2, null);

        this.mapView = mapView;
        this.listener = listener;
        this.params = params;
        // Bounds snapshot taken once here; a(Boolean) compares the request's current bounds
        // against it after the run.
        this.bounds = params.getBounds();

        super.a(this);
    }

    @Override
    public Boolean a(rp... maps) {

        if (super.a(maps)) {
            new DataSyncCapturePP(mapView, super.a_3, super.b,
                    params).a(super.a_3, super.b,
                            super.g);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Object doInBackground(Object[] maps) {
        // The cast needs a real rp[] array at runtime; an Object[] that only holds rp elements
        // throws ClassCastException.
        return a((rp[]) maps);
    }

    @Override
    public void onPostExecute(Object result) {
        a((Boolean) result);
    }

    public void a(int setStartRange, int SetEndRange) {

        // Writes the range into the shared request, then asks the FileStore to redraw its
        // timeline.
        params.x = setStartRange;

        params.y = SetEndRange;
        listener.refreshTimeline();
    }

    @Override
    public void a(Boolean success) {
        super.a(success);
        listener.onCaptureComplete(params);
        // Deletion comes after onCaptureComplete, so the file at g is still on disk while the
        // listener handles completion.
        FileSystemUtils.deleteFile(super.g);

        // Re-enqueue the download in case bounds changed while it was in progress
        if (!com.galdetix.lang.a.a(params.getBounds(), bounds)) {
            listener.enqueueCapture(params);
        }
    }

}
