// Stand-in for the host map application (not part of the plug-in): map item owning a child map group.
package atak.core;

import com.galdetix.android.maps.ak;

public interface kb {

    ak getChildMapGroup();
}
