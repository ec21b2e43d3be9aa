// Stand-in for the host map application (not part of the plug-in): data package helpers. "Sending" saves the
// package to its path (there are no contacts to send to here).
package atak.core;

import android.content.Context;

import com.galdetix.android.missionpackage.MissionPackageMapComponent;
import com.galdetix.android.missionpackage.file.MissionPackageManifest;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.util.UUID;

public class mv {

    /**
     * @param name package name
     * @param importOnReceive the receiver imports the contents
     * @param deleteAfterImport the receiver deletes the package after import
     * @param uid package UID, or null for a new one
     * @return new package in the host's data package folder
     */
    public static MissionPackageManifest a(String name, boolean importOnReceive,
            boolean deleteAfterImport, String uid) {
        MissionPackageManifest m = new MissionPackageManifest(name,
                uid != null ? uid : UUID.randomUUID().toString(),
                FileSystemUtils.getItem("tools/datapackage").getAbsolutePath());
        m.getConfiguration().setImportInstructions(importOnReceive, deleteAfterImport, null);
        return m;
    }

    public static MissionPackageManifest a(String name) {
        return a(name, true, false, null);
    }

    /** Build and send the package */
    public static void a(MissionPackageManifest manifest, Class<?> sendCallback, boolean prompt) {
        MissionPackageMapComponent.a().c().save(manifest, null);
    }

    /** Build and send the package */
    public static void a(Context context, MissionPackageManifest manifest, Class<?> sendCallback) {
        MissionPackageMapComponent.a().c().save(manifest, null);
    }

    /** Send a package already built; nothing to do without contacts */
    public static void a(Context context, MissionPackageManifest manifest, String[] contacts,
            String sendCallback, boolean prompt) {
    }
}
