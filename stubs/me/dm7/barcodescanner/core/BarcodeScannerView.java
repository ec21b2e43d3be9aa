// Stand-in for the barcode scanner library (camera view): opens the back camera on a background thread and takes its preview frames.
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.FrameLayout;

public abstract class BarcodeScannerView extends FrameLayout implements Camera.PreviewCallback {

    private HandlerThread cameraThread;
    private Camera camera;
    private boolean stopped;

    protected BarcodeScannerView(Context context) {
        super(context);
    }

    /** Starts the first back-facing camera (else the first camera). */
    public synchronized void f() {
        stopped = false;
        if (cameraThread != null)
            return;
        cameraThread = new HandlerThread("CameraHandlerThread");
        cameraThread.start();
        new Handler(cameraThread.getLooper()).post(() -> {
            Camera c = null;
            try {
                int id = 0;
                Camera.CameraInfo info = new Camera.CameraInfo();
                for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                        id = i;
                }
                c = Camera.getNumberOfCameras() > 0 ? Camera.open(id) : null;
            } catch (RuntimeException ignored) {
            }
            final Camera opened = c;
            new Handler(Looper.getMainLooper()).post(() -> setupCameraPreview(opened));
        });
    }

    /**
     * Takes an opened camera (null: none could be opened) and starts its preview frames: a Camera,
     * or a camera handle holding it in its public field "camera".
     */
    public synchronized void setupCameraPreview(Object cameraOrHandle) {
        Camera c;
        try {
            c = cameraOrHandle == null || cameraOrHandle instanceof Camera ? (Camera) cameraOrHandle
                    : (Camera) cameraOrHandle.getClass().getField("camera").get(cameraOrHandle);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("not a camera handle: " + cameraOrHandle, e);
        }
        if (c == null)
            return;
        if (stopped) {
            c.release();
            return;
        }
        camera = c;
        // The library's view also adds a preview surface and a viewfinder overlay to its layout
        // when the camera is set up; this stub adds no child views, so the camera image is never
        // shown.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    /** Stops and releases the camera. */
    public synchronized void h() {
        stopped = true;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (cameraThread != null) {
            cameraThread.quit();
            cameraThread = null;
        }
    }
}
