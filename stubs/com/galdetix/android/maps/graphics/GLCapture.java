// Stand-in for the host map application (not part of the plug-in): writes a captured bitmap to a file.
package com.galdetix.android.maps.graphics;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class GLCapture {

    private GLCapture() {
    }

    public static void compress(Bitmap bmp, int quality,
            Bitmap.CompressFormat format, File out, boolean flip)
            throws IOException {
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(format, quality, fos);
        }
    }
}
