/*
 * Holds one timeline snapshot: its capture time and capture parameters, and, once set, its image
 * file, whose embedded description is stamped with that time.
 */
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

    /** Keeps the file and writes the change's time into its description, so the entry sees it current */
    void setFile(File file) {
        // Set timestamp first, because setFile writes it into the file at once.
        this.file = file;
        ImageMetadata metadata = new ImageMetadata();
        metadata.time = timestamp;
        metadata.writeDescription(file);
    }
}
