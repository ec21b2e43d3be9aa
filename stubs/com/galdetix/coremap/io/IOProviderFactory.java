// Stand-in for the host map application (not part of the plug-in): file access provider, plain java.io.
package com.galdetix.coremap.io;

import java.io.File;

public final class IOProviderFactory {

    private IOProviderFactory() {
    }

    public static boolean exists(File f) {
        return f != null && f.exists();
    }
}
