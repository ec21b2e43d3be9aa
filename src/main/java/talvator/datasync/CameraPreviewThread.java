/*
 * Opens a camera on this background handler thread, then posts the opened camera to the main
 * looper, where the scanner view's preview is set up.
 */
package talvator.datasync;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import me.dm7.barcodescanner.core.BarcodeScannerView;

public class CameraPreviewThread extends HandlerThread {
    private static final String TAG = "CameraHandlerThread";
    private BarcodeScannerView cameraView;

    public CameraPreviewThread(BarcodeScannerView cameraView) {
        super(TAG);
        this.cameraView = cameraView;
        
        // Started in the constructor so getLooper() in openCamera already has a running looper to
        // post to.
        start();
    }

    public void openCamera(final int cameraId) {
        new Handler(getLooper()).post(new Runnable() {
            @Override
            public void run() {
                final Camera camera = CameraOpener
                        .open(cameraId);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cameraView.setupCameraPreview(CameraHandle
                                .of(camera, cameraId));
                    }
                });
            }
        });
    }
}
