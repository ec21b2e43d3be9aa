// Stand-in for the host map application (not part of the plug-in): the list of entries of a data package.
package com.galdetix.android.missionpackage.file;

import java.util.ArrayList;
import java.util.List;

public class MissionPackageContents {

    private final List<MissionPackageContent> contents = new ArrayList<>();

    public List<MissionPackageContent> getContents() {
        return contents;
    }
}
