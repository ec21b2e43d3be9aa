// Stand-in for the host map application (not part of the plug-in): the data package component.
package com.galdetix.android.missionpackage;

public class MissionPackageMapComponent {

    private static MissionPackageMapComponent instance;

    private final MissionPackageFileIO fileIO = new MissionPackageFileIO();

    public static synchronized MissionPackageMapComponent a() {
        if (instance == null)
            instance = new MissionPackageMapComponent();
        return instance;
    }

    /** Whether packages can be sent now; the stand-in is always ready. */
    public boolean e() {
        return true;
    }

    public MissionPackageFileIO c() {
        return fileIO;
    }
}
