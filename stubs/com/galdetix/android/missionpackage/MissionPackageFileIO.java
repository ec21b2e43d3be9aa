// Stand-in for the host map application (not part of the plug-in): saves data packages to their zip files.
package com.galdetix.android.missionpackage;

import com.galdetix.android.missionpackage.file.MissionPackageBuilder;
import com.galdetix.android.missionpackage.file.MissionPackageManifest;
import com.galdetix.android.missionpackage.file.task.MissionPackageBaseTask;

public class MissionPackageFileIO {

    /** Builds the package zip on a worker thread, then calls back on the main thread. */
    public void save(MissionPackageManifest manifest, MissionPackageBaseTask.Callback callback) {
        new MissionPackageBuilder(manifest, callback).execute();
    }
}
