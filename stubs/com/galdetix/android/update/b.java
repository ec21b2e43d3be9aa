// Stand-in for the host map application (not part of the plug-in): app and plug-in package checks.
package com.galdetix.android.update;

import android.content.Context;
import android.content.pm.PackageManager;

public final class b {

    private b() {
    }

    /** @return whether the package is installed */
    public static boolean h(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
