// Stand-in for the host map application (not part of the plug-in): handler for one CoT detail element of map items.
package atak.core;

import com.galdetix.android.maps.MapItem;
import com.galdetix.comms.CommsMapComponent;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;

public abstract class CotDetailHandler {

    protected final String detailName;

    protected CotDetailHandler(String detailName) {
        this.detailName = detailName;
    }

    public abstract boolean toCotDetail(MapItem item, CotEvent event, CotDetail root);

    public abstract CommsMapComponent.ImportResult toItemMetadata(MapItem item,
            CotEvent event, CotDetail detail);
}
