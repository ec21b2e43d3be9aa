// Stand-in for the host map application (not part of the plug-in): the image viewer's file filters.
package com.galdetix.android.image;

import java.io.FilenameFilter;

public class ImageDropDownReceiver {

    /** Files the image viewer shows. */
    public static final FilenameFilter f = com.galdetix.android.image.g.byExtension("jpg", "jpeg", "png", "gif", "bmp",
            "webp", "nitf", "ntf", "nsf", "tif", "tiff", "jp2");

    /** Video files. */
    public static final FilenameFilter g = com.galdetix.android.image.g.byExtension("mp4", "3gp",
            "mpg", "mpeg", "ts", "avi", "mov", "mkv");
}
