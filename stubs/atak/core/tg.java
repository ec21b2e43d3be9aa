// Stand-in for the host map application (not part of the plug-in): an entry of the 3D model catalog.
package atak.core;

import android.graphics.drawable.Drawable;

public interface tg {

    /** @return the model's icon */
    Drawable c();
}
