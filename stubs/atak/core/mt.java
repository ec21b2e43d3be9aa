// Stand-in for the host map application (not part of the plug-in): metrics reporting (not available here).
package atak.core;

import android.os.Bundle;

public class mt {

    /** @return whether metrics reporting is enabled */
    public static boolean a() {
        return false;
    }

    public static void a(String source, Bundle data) {
    }
}
