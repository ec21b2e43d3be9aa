// Stand-in for the host map application (not part of the plug-in): the content handler of a tile set file.
package com.galdetix.android.layers;

import java.io.File;

public abstract class f extends com.galdetix.android.data.d {

    protected f(File file) {
        super(file);
    }
}
