// Stand-in for the host map application (not part of the plug-in): exports attachment files (copies them to the export folder).
package com.galdetix.android.attachment.export;

import android.content.Context;

import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class AttachmentExportMarshal {

    /** A file to export. */
    public static class FileExportable {
        final File file;

        public FileExportable(File file) {
            this.file = file;
        }
    }

    public AttachmentExportMarshal(Context context) {
    }

    /** Copies each file into export/ under the host's root. */
    public void execute(List<FileExportable> exportables) throws IOException {
        File dir = FileSystemUtils.getItem("export");
        dir.mkdirs();
        for (FileExportable e : exportables)
            FileSystemUtils.copyFile(e.file, new File(dir, e.file.getName()));
    }
}
