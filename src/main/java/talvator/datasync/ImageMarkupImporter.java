/*
 * Recognizes images whose GDAL metadata carries a GPSLOC value and imports them as image markup.
 * match rejects files that fail the base check, cannot be opened by GDAL, or lack that value.
 * beginImport reads a GeoPoint from the dataset and moves or copies the file into a directory
 * derived from a fresh random UID. It then builds a marker at that point under the same UID and
 * reports the sorted file to the base importer.
 */
package talvator.datasync;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import atak.core.jh;
import atak.core.lk;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.coords.GeoPoint;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconst;

public class ImageMarkupImporter extends lk {

    public static final String MARKUP_TYPE = "Image Markup";
    private static final String LOG_TAG = "MarkupImporter";

    private final Context context;

    public ImageMarkupImporter(Context context, String importerName) {
        super(importerName, null, "Image Markup Importer", DataSyncUtils.getDrawableResource(R.drawable.ic_view_image));
        this.context = context;
    }

    public boolean beginImport(File file) {
        // The empty action set matches neither the move nor the copy branch of the two-argument
        // overload, so the file stays where it is.
        return beginImport(file, Collections.EMPTY_SET);
    }

    public Pair<String, String> getContentMIME() {
        return new Pair<>(MARKUP_TYPE, "application/octet-stream");
    }

    public Drawable getIcon() {
        return context.getDrawable(R.drawable.ic_view_image);
    }

    @Override
    public boolean match(File file) {
        if (!super.match(file))
            return false;

        // Opened read-only; the finally block deletes the dataset so its native handle is released
        // on every return path below.
        Dataset ds = gdal.Open(file.getAbsolutePath(), gdalconst.GA_ReadOnly);
        if (ds == null)
            return false;

        try {
            // Check if the image has a GPS location in its metadata...
            String loc = jh.a(ds, "GPSLOC", null);
            return !FileSystemUtils.isEmpty(loc);
        } finally {
            ds.delete();
        }
    }

    public File getDestinationPath(File file) {
        return file;
    }

    public String getDisplayableName() {
        return MARKUP_TYPE;
    }

    public boolean beginImport(File file, Set<lk.a> actions) {
        Dataset ds = gdal.Open(file.getAbsolutePath());
        GeoPoint loc = jh.c(ds);
        // The dataset is released as soon as the point is read, before any file work, so the early
        // returns leave no handle open.
        if (ds != null)
            ds.delete();
        if (loc == null || !loc.isValid()) {
            // Must have a GPS location
            Log.e(LOG_TAG, "NITF does not have a GPS location: " + file);
            return false;
        }

        // A new random UID per import keys both the destination directory and the marker, so
        // repeated imports of one file land in separate directories.
        String uid = UUID.randomUUID().toString();

        // Copy or move into the directory for this UID
        File markupDir = new File(com.galdetix.android.util.g.e(uid));
        File dstFile = new File(markupDir, file.getName());
        File outDir = dstFile.getParentFile();
        if (outDir == null || (!outDir.exists() && !outDir.mkdirs())) {
            Log.e(LOG_TAG, "Failed to create dir: " + dstFile);
            return false;
        }

        // Move takes precedence: when lk.a.f is present and the rename succeeds, the copy branch
        // is skipped even if lk.a.g or lk.a.e are also set.
        if (actions.contains(lk.a.f)
                && !FileSystemUtils.renameTo(file, dstFile)) {
            Log.e(LOG_TAG, "Failed to move NITF " + file + " to dir: " + dstFile);
            return false;
        } else if (actions.contains(lk.a.g)
                || actions.contains(lk.a.e)) {
            try {
                FileSystemUtils.copyFile(file, dstFile);
            } catch (IOException ignore) {
                return false;
            }
            // Besides an IOException, a missing destination after copyFile also fails the import.
            if (!dstFile.exists()) {
                Log.e(LOG_TAG, "Failed to copy NITF " + file + " to dir: " + dstFile);
                return false;
            }
        }

        // Place a marker at the image's GPS location
        new com.galdetix.android.user.i.a(loc)
                .b(uid)
                .e(file.getName())
                .a("b-i-x-i")
                .g(false)
                .a();
        com.galdetix.android.util.g.c(uid);

        super.onFileSorted(file, dstFile, actions);
        return true;
    }
}
