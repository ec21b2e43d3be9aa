// Stand-in for the GDAL raster library (native, not available here): opens NITF/NSIF and PNG files to read their header metadata.
package org.gdal.gdal;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class gdal {

    private gdal() {
    }

    public static Dataset Open(String path) {
        return Open(path, org.gdal.gdalconst.gdalconst.GA_ReadOnly);
    }

    /** The file as a dataset, or null when it is not a file this reads. */
    public static Dataset Open(String path, int access) {
        try {
            // The access flag is ignored here; GDAL opens a GA_Update dataset for writing.
            return Dataset.read(Files.readAllBytes(new File(path).toPath()));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
