/*
 * Gives one shared store whose persist asks the map to save an item's state, by dispatching an
 * ITEM_PERSIST event for that item through the current map view's event dispatcher.
 */
package talvator.datasync;

import android.os.Bundle;

import com.galdetix.android.maps.MapEvent;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ai;
import com.galdetix.android.maps.am;

/**
 * Has the host keep the current state of map items
 */
public class MapItemStore {

    private static final MapItemStore instance = new MapItemStore();

    public static MapItemStore getInstance() {
        return instance;
    }

    /**
     * Tell the map that the item changed, so its state is saved
     */
    public void persist(am item) {
        MapView mv = MapView.getMapView();
        // Does nothing when no map view exists yet or when the item is null.
        if (mv != null && item != null)
            mv.getMapEventDispatcher().dispatch(
                    new ai(MapEvent.ITEM_PERSIST, item, new Bundle()));
    }
}
