// Stand-in for the host map application (not part of the plug-in): writes a data package zip (manifest, map items as CoT XML, files).
package com.galdetix.android.missionpackage.file;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionpackage.file.task.MissionPackageBaseTask;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MissionPackageBuilder extends MissionPackageBaseTask {

    public MissionPackageBuilder(MissionPackageManifest manifest, Callback callback) {
        super(manifest, callback);
    }

    /** Writes the manifest entry. */
    public static void AddManifest(ZipOutputStream zos, MissionPackageManifest manifest)
            throws IOException {
        zos.putNextEntry(new ZipEntry(MissionPackageManifest.MANIFEST_ENTRY));
        zos.write(manifest.toXml().getBytes(FileSystemUtils.UTF8_CHARSET));
        zos.closeEntry();
    }

    /** Map items are looked up on the map by uid; missing items and files are left out. */
    @Override
    protected boolean work() throws IOException {
        File out = new File(manifest.getPath());
        File dir = out.getParentFile();
        if (dir != null)
            dir.mkdirs();
        MapView mapView = MapView.getMapView();
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(out))) {
            AddManifest(zos, manifest);
            for (MissionPackageContent c : manifest.getContents().getContents()) {
                if (c.isCoT()) {
                    am item = mapView != null
                            ? mapView.getRootGroup().b(c.getParameterValue("uid")) : null;
                    CotEvent event = item != null
                            ? com.galdetix.android.importexport.e.a(item) : null;
                    if (event == null)
                        continue;
                    zos.putNextEntry(new ZipEntry(c.zipEntry));
                    zos.write(event.toString().getBytes(FileSystemUtils.UTF8_CHARSET));
                } else {
                    File f = new File(c.getParameterValue("localpath"));
                    if (!f.isFile())
                        continue;
                    zos.putNextEntry(new ZipEntry(c.zipEntry));
                    try (InputStream in = new FileInputStream(f)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0;)
                            zos.write(buf, 0, n);
                    }
                }
                zos.closeEntry();
            }
        }
        return true;
    }
}
