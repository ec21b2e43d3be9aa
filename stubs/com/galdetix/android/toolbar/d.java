// Stand-in for the host map application (not part of the plug-in): told when map tools start and end.
package com.galdetix.android.toolbar;

import android.os.Bundle;

public interface d {

    /** A tool started. */
    void a(c tool, Bundle extras);

    /** A tool ended. */
    void a(c tool);
}
