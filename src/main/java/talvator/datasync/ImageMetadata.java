/*
 * Reads and writes an image's capture time and geographic bounds as one text of the form time |
 * north,west,south,east, kept in the GDAL Description metadata item. The fields are public and
 * start at zero and null, which they keep when the file is missing or has no description.
 * writeDescription builds the same text and passes it, with the file, to a separate call.
 */
package talvator.datasync;

import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.maps.coords.GeoBounds;

import java.io.File;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;

/**
 * Handling of time and bounds metadata for imagery using a simple format in the
 * GDAL description field
 */
public class ImageMetadata {
    public long time;
    public GeoBounds bounds;

    public ImageMetadata() {
    }

    public ImageMetadata(File image) {
        if (!FileSystemUtils.isFile(image))
            return;
        // The dataset is released with delete() right after the item is read, before any parsing.
        Dataset ds = gdal.Open(image.getAbsolutePath());
        String desc = ds != null ? ds.GetMetadataItem("Description") : null;
        if (ds != null) {
            ds.delete();
        }
        if (desc == null)
            return;
        // Without the three-character separator, the whole text is taken as the time. With it, as
        // in T | 10,20,5,30, the part after the separator must split into exactly four values, and
        // any value that fails to parse becomes 0.
        int sep = desc.indexOf(" | ");
        if (sep > -1) {
            String timeStr = desc.substring(0, sep);
            String[] boundsStr = desc.substring(sep + 3).split(",");
            if (boundsStr.length == 4)
                bounds = new GeoBounds(DataSyncUtils.parseFloatOrDefault(boundsStr[0], 0f),
                        DataSyncUtils.parseFloatOrDefault(boundsStr[1], 0f),
                        DataSyncUtils.parseFloatOrDefault(boundsStr[2], 0f),
                        DataSyncUtils.parseFloatOrDefault(boundsStr[3], 0f));
            desc = timeStr;
        }
        this.time = TimeUtils.parseTime(desc);
    }

    public void writeDescription(File image) {
        // Bounds are appended in north, west, south, east order, the same order the constructor
        // passes them back to GeoBounds.
        String desc = TimeUtils.formatTime(this.time);
        if (bounds != null) {
            desc += " | " + bounds.getNorth()
                    + "," + bounds.getWest()
                    + "," + bounds.getSouth()
                    + "," + bounds.getEast();
        }
        com.galdetix.android.image.a.a(image, desc);
    }
}
