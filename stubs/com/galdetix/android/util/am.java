// Stand-in for the host map application (not part of the plug-in): holder of file references.
package com.galdetix.android.util;

import java.io.File;

public class am {

    /** A held reference to one file; give it back when done. */
    public static final class a {
        final File file;

        a(File file) {
            this.file = file;
        }
    }
}
