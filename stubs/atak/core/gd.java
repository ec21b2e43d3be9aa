// Stand-in for the host map application (not part of the plug-in): hierarchy list item standing for a map item.
package atak.core;

import com.galdetix.android.maps.am;

public interface gd extends fd {

    am getMapItem();
}
