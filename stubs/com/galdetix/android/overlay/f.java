// Stand-in for the host map application (not part of the plug-in): an overlay that groups other overlays.
package com.galdetix.android.overlay;

import java.util.List;

public interface f extends c {

    /** @return the grouped overlays */
    List<c> b();
}
