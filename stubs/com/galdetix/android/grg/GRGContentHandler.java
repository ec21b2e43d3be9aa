// Stand-in for the host map application (not part of the plug-in): the content handler of a gridded reference graphic file.
package com.galdetix.android.grg;

import java.io.File;

public abstract class GRGContentHandler extends com.galdetix.android.data.d {

    protected GRGContentHandler(File file) {
        super(file);
    }
}
