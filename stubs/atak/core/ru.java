// Stand-in for the host map application (not part of the plug-in): map capture task; the capture runs off
// the main thread and its result is posted on the main thread. With no renderer here the capture is a blank image.
package atak.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.galdetix.coremap.log.Log;

import java.io.File;
import java.io.FileOutputStream;

public class ru {

    /** Receives the captured image */
    public interface a {
        void a(rn source, rt settings, File capture);
    }

    /** Receives the size of the captured image */
    public interface b {
        void a(int width, int height);
    }

    private static final String TAG = "MapCaptureTask";

    protected final rn a_3;
    protected final rt b;
    /** The captured image file */
    protected File g;

    private final a callback;
    private b listener;
    private int width, height;

    public ru(rn source, rt settings, a callback) {
        this.a_3 = source;
        this.b = settings;
        this.callback = callback;
    }

    public void a(b listener) {
        this.listener = listener;
    }

    /** Capture the area into g; runs off the main thread */
    public Boolean a(rp... layers) {
        File dir = b.i != null ? b.i : new File(System.getProperty("java.io.tmpdir"));
        if (!dir.exists() && !dir.mkdirs())
            return false;
        height = a_3.d() * 2;
        width = (int) Math.max(1, Math.round(height * (b.g > 0 ? b.g : 1.0)));
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF808080);
        g = new File(dir, "capture-" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(g)) {
            return bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e(TAG, "Failed to write capture " + g, e);
            return false;
        } finally {
            bmp.recycle();
        }
    }

    public Object doInBackground(Object[] params) {
        return a((rp[]) params);
    }

    public void onPostExecute(Object result) {
        a((Boolean) result);
    }

    /** Capture finished (main thread) */
    public void a(Boolean success) {
        if (!Boolean.TRUE.equals(success))
            return;
        if (listener != null)
            listener.a(width, height);
        if (callback != null)
            callback.a(a_3, b, g);
    }

    /** Run the capture on a worker thread and post the result to the main thread */
    public void execute(rp... layers) {
        final Handler main = new Handler(Looper.getMainLooper());
        Thread t = new Thread(() -> {
            Object result;
            try {
                result = doInBackground(layers);
            } catch (Exception e) {
                Log.e(TAG, "Capture failed", e);
                result = Boolean.FALSE;
            }
            final Object r = result;
            main.post(() -> onPostExecute(r));
        }, TAG);
        t.setDaemon(true);
        t.start();
    }
}
