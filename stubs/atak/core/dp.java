// Stand-in for the host map application (not part of the plug-in): finds the map item a map item belongs to
// (e.g. the shape of a shape marker).
package atak.core;

import com.galdetix.android.maps.MapItem;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;

public class dp {

    /** @return the owning item named by the item's "shapeUID", or null */
    public static am b(am item) {
        return (am) b((MapItem) item);
    }

    public static MapItem b(MapItem item) {
        String uid = item != null ? item.getMetaString("shapeUID", null) : null;
        MapView view = MapView.getMapView();
        return uid != null && view != null ? view.getRootGroup().b(uid) : null;
    }
}
