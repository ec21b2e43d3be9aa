// Stand-in for the host map application (not part of the plug-in): image file filters and a sampled image decoder.
package com.galdetix.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class g {

    /** JPEG images (metadata in EXIF). */
    public static final FilenameFilter a = byExtension("jpg", "jpeg");

    /** Images read through GDAL (NITF, TIFF, JPEG 2000). */
    public static final FilenameFilter b = byExtension("nitf", "ntf", "nsf", "tif", "tiff", "jp2");

    static FilenameFilter byExtension(String... extensions) {
        final List<String> exts = Arrays.asList(extensions);
        return (dir, name) -> name != null
                && exts.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
    }

    /** Decodes an image sampled down to at most maxPixels pixels; null if it cannot. */
    public static Bitmap a(File file, int maxPixels) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), o);
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        while ((long) (o.outWidth / o.inSampleSize) * (o.outHeight / o.inSampleSize) > maxPixels)
            o.inSampleSize *= 2;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), o);
    }
}
