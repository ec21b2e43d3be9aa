// Stand-in for the host map application (not part of the plug-in): sending files to contacts.
package atak.core;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionpackage.file.MissionPackageManifest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class kf {

    /** Builds what to send; b() sends it. With no contacts here, sending saves the package. */
    public static class b {

        private final List<File> files = new ArrayList<>();
        private MissionPackageManifest manifest;

        public b(MapView mapView) {
        }

        /** Send the files inside this package */
        public b a(MissionPackageManifest manifest) {
            this.manifest = manifest;
            return this;
        }

        public b a(File file, String name) {
            files.add(file);
            return this;
        }

        public void b() {
            if (manifest == null)
                return;
            for (File f : files)
                manifest.addFile(f, null);
            mv.a(manifest, null, false);
        }
    }
}
