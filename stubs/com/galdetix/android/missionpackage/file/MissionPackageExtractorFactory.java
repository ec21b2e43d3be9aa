// Stand-in for the host map application (not part of the plug-in): opens a data package zip, extracts its files and imports its map items.
package com.galdetix.android.missionpackage.file;

import android.content.Context;
import android.os.Bundle;

import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MissionPackageExtractorFactory {

    /**
     * Files go to root/datapackage/&lt;package uid&gt;/&lt;entry&gt; and their "localpath" points
     * there; map items are imported onto the map when importContents is set. Null if the zip
     * has no readable manifest.
     */
    public static MissionPackageManifest Extract(Context context, File zip, File root,
            boolean importContents) throws IOException {
        try (ZipFile zf = new ZipFile(zip)) {
            ZipEntry me = zf.getEntry(MissionPackageManifest.MANIFEST_ENTRY);
            if (me == null)
                return null;
            MissionPackageManifest manifest = MissionPackageManifest.fromXml(
                    read(zf, me), zip.getAbsolutePath());
            if (manifest == null)
                return null;
            File dir = new File(root, "datapackage/" + manifest.getUID());
            for (MissionPackageContent c : manifest.getContents().getContents()) {
                ZipEntry ze = zf.getEntry(c.zipEntry);
                if (ze == null)
                    continue;
                if (c.isCoT()) {
                    CotEvent event = CotEvent.parse(read(zf, ze));
                    if (importContents && event != null && event.isValid())
                        com.galdetix.android.importexport.u.a(event, new Bundle());
                } else {
                    File out = new File(dir, c.zipEntry);
                    out.getParentFile().mkdirs();
                    try (InputStream in = zf.getInputStream(ze)) {
                        Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    c.setParameter(new NameValuePair("localpath", out.getAbsolutePath()));
                }
            }
            return manifest;
        }
    }

    private static String read(ZipFile zf, ZipEntry e) throws IOException {
        try (InputStream in = zf.getInputStream(e)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;)
                bos.write(buf, 0, n);
            return new String(bos.toByteArray(), FileSystemUtils.UTF8_CHARSET);
        }
    }
}
