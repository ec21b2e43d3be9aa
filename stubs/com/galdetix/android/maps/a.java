// Stand-in for the host map application (not part of the plug-in): an item drawn around an anchor point.
package com.galdetix.android.maps;

public interface a {

    ay getAnchorItem();
}
