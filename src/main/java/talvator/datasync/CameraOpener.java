/*
 * Opens an Android camera, by default the first back-facing one, and turns a missing or failing
 * camera into null.
 */
package talvator.datasync;

import android.hardware.Camera;

/**
 * Opens a camera for the scanner preview.
 */
public class CameraOpener {

    /**
     * @param cameraId Camera to open, or -1 for the first back-facing one (else the first)
     * @return The camera, or null when there is none or it cannot be opened
     */
    public static Camera open(int cameraId) {
        int count = Camera.getNumberOfCameras();
        if (count == 0)
            return null;
        int id = cameraId;
        // With -1 the id stays 0 when no camera faces back, so a device with one front camera
        // opens camera 0.
        if (id == -1) {
            id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    id = i;
                    break;
                }
            }
        }
        try {
            // Camera.open throws RuntimeException when the camera is in use or unavailable; that
            // case returns null.
            return Camera.open(id);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
