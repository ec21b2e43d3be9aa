package talvator.datasync;

import android.os.Bundle;

import java.io.File;

/**
 * A map snapshot taken for a timeline entry: the image file, the time of the change it shows and
 * the capture parameters.
 */
class MiniSnapshot {

    long timestamp;
    Bundle captureInfo;
    private File file;

    void setFile(File file) {
        this.file = file;
    }
}
