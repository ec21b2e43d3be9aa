// Stand-in for the host map application (not part of the plug-in): files attached to map items.
package com.galdetix.android.util;

import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AttachmentUtils {

    /** Folder holding the attachments of the map item with this uid. */
    static File getFolder(String uid) {
        return FileSystemUtils.getItem("attachments/" + uid);
    }

    /** Files in attachments/&lt;uid&gt;/ under the host's root, sorted by name. */
    public static List<File> getAttachments(String uid) {
        List<File> ret = new ArrayList<>();
        File[] files = uid != null ? getFolder(uid).listFiles(File::isFile) : null;
        if (files != null) {
            Arrays.sort(files);
            ret.addAll(Arrays.asList(files));
        }
        return ret;
    }
}
