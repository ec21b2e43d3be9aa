// Stand-in for the host map application (not part of the plug-in): source of images for the host's gallery.
package atak.core;

import java.util.List;

public abstract class gi {

    public abstract String getName();

    public abstract List<com.galdetix.android.image.c> getItems();
}
