// Stand-in for the host map application (not part of the plug-in): helpers for map item attachment folders.
package com.galdetix.android.util;

import java.io.File;
import java.util.List;

public class g {

    /** Path of the item's attachment folder, made first when create is set. */
    public static String a(String uid, boolean create) {
        File dir = AttachmentUtils.getFolder(uid);
        if (create)
            dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static List<File> b(String uid) {
        return AttachmentUtils.getAttachments(uid);
    }

    /** Tells the host's attachment views that the item's attachments changed; none here. */
    public static void c(String uid) {
    }

    /** Number of attachments of the item. */
    public static int d(String uid) {
        return AttachmentUtils.getAttachments(uid).size();
    }

    /** Path of the item's attachment folder (not made). */
    public static String e(String uid) {
        return a(uid, false);
    }
}
