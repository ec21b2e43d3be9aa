// Stand-in for the host map application (not part of the plug-in): an item or file that draws itself onto a map capture.
package com.galdetix.android.imagecapture;

import android.os.Bundle;

import atak.core.rv;

public interface b {

    /** Gathers what drawing needs (before the capture); null to draw nothing. */
    Bundle preDrawCanvas(rv capture);

    /** Draws onto the capture's canvas with what preDrawCanvas gathered. */
    void drawCanvas(rv capture, Bundle data);
}
