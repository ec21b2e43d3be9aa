// Stand-in for the host map application (not part of the plug-in): the configuration parameters of a data package.
package com.galdetix.android.missionpackage.file;

import java.util.ArrayList;
import java.util.List;

public class MissionPackageConfiguration {

    final List<NameValuePair> parameters = new ArrayList<>();

    public void setParameter(NameValuePair p) {
        parameters.removeIf(o -> o.getName().equals(p.getName()));
        parameters.add(p);
    }

    /**
     * Receiving side instructions: whether to import the package, delete it after import and
     * which contact sent it.
     */
    public void setImportInstructions(boolean importContents, boolean deleteAfterImport,
            String onReceiveAction) {
        setParameter(new NameValuePair("onReceiveImport", String.valueOf(importContents)));
        setParameter(new NameValuePair("onReceiveDelete", String.valueOf(deleteAfterImport)));
        if (onReceiveAction != null)
            setParameter(new NameValuePair("onReceiveAction", onReceiveAction));
    }

    String getParameterValue(String name) {
        for (NameValuePair p : parameters)
            if (p.getName().equals(name))
                return p.getValue();
        return null;
    }
}
