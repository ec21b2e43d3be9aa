// Stand-in for the host map application (not part of the plug-in): a captured image file read back at thumbnail size.
package com.galdetix.android.imagecapture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.File;

public class j {

    private final File file;
    private final int width;
    private final int height;

    /** width, height: size of the full image. */
    public j(File file, int width, int height) {
        this.file = file;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Whether the file is there and the size valid. */
    public boolean h() {
        return file.isFile() && width > 0 && height > 0;
    }

    /** The image cropped and scaled to w x h; null if it cannot be read. */
    public Bitmap b(int w, int h) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = 1;
        while (width / (o.inSampleSize * 2) >= w && height / (o.inSampleSize * 2) >= h)
            o.inSampleSize *= 2;
        Bitmap full = BitmapFactory.decodeFile(file.getAbsolutePath(), o);
        return full != null ? ThumbnailUtils.extractThumbnail(full, w, h,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT) : null;
    }
}
