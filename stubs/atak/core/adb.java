// Stand-in for the host map application (not part of the plug-in): spatial extension version of a database.
package atak.core;

import com.galdetix.database.DatabaseIface;

public class adb {

    /** @return major version of the spatial extension the host's databases report */
    public static int a(DatabaseIface db) {
        return 4;
    }

    /** @return minor version of the spatial extension the host's databases report */
    public static int b(DatabaseIface db) {
        return 3;
    }
}
