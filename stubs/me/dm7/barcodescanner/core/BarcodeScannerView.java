// Stand-in for the barcode scanner library (camera view): opens the camera on a background thread and takes its preview frames.
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.hardware.Camera;
import android.widget.FrameLayout;

import talvator.datasync.CameraHandle;
import talvator.datasync.CameraPreviewThread;

public abstract class BarcodeScannerView extends FrameLayout implements Camera.PreviewCallback {

    private CameraPreviewThread cameraThread;
    private CameraHandle cameraHandle;

    protected BarcodeScannerView(Context context) {
        super(context);
    }

    /** Starts the default (back) camera. */
    public void f() {
        if (cameraThread == null)
            cameraThread = new CameraPreviewThread(this);
        cameraThread.openCamera(-1);
    }

    /** Takes the opened camera (null if none could be opened) and starts its preview frames. */
    public synchronized void setupCameraPreview(CameraHandle handle) {
        cameraHandle = handle;
        if (handle != null) {
            handle.camera.setPreviewCallback(this);
            handle.camera.startPreview();
        }
    }

    /** Stops and releases the camera. */
    public synchronized void h() {
        if (cameraHandle != null) {
            cameraHandle.camera.setPreviewCallback(null);
            cameraHandle.camera.stopPreview();
            cameraHandle.camera.release();
            cameraHandle = null;
        }
        if (cameraThread != null) {
            cameraThread.quit();
            cameraThread = null;
        }
    }
}
