/*
 * Wraps a non-null Camera with its id; the factory returns null instead of throwing when no camera
 * is given.
 */
package talvator.datasync;

import android.hardware.Camera;
import android.support.annotation.NonNull;

public class CameraHandle {
    public final Camera camera;
    public final int cameraId;

    private CameraHandle(@NonNull Camera camera, int cameraId) {
        if (camera == null)
            throw new NullPointerException("Camera cannot be null");
        this.camera = camera;
        this.cameraId = cameraId;
    }

    /**
     * Callers must check for null, since a null camera yields no handle rather than the private
     * constructor's exception.
     */
    public static CameraHandle of(Camera camera, int cameraId) {
        return camera != null ? new CameraHandle(camera, cameraId) : null;
    }
}
