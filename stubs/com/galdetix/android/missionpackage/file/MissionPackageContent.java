// Stand-in for the host map application (not part of the plug-in): one entry of a data package (a zip entry plus its parameters).
package com.galdetix.android.missionpackage.file;

import java.util.ArrayList;
import java.util.List;

public class MissionPackageContent {

    final String zipEntry;
    final List<NameValuePair> parameters = new ArrayList<>();

    MissionPackageContent(String zipEntry) {
        this.zipEntry = zipEntry;
    }

    /** Map items are stored as CoT XML entries ending in ".cot". */
    public boolean isCoT() {
        return zipEntry.endsWith(".cot");
    }

    public NameValuePair getParameter(String name) {
        for (NameValuePair p : parameters)
            if (p.getName().equals(name))
                return p;
        return null;
    }

    public boolean hasParameter(String name) {
        return getParameter(name) != null;
    }

    public String getParameterValue(String name) {
        NameValuePair p = getParameter(name);
        return p != null ? p.getValue() : null;
    }

    void setParameter(NameValuePair p) {
        parameters.removeIf(o -> o.getName().equals(p.getName()));
        parameters.add(p);
    }
}
