// Stand-in for the host map application (not part of the plug-in): handler for one CoT detail element of map items.
package atak.core;

import com.galdetix.android.maps.am;
import com.galdetix.comms.CommsMapComponent;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;

public abstract class an {

    private final String detailName;

    public an(String detailName) {
        this.detailName = detailName;
    }

    /** @return name of the detail element handled */
    public String getDetailName() {
        return detailName;
    }

    /** Write the item's data into the event's detail; false if nothing was added */
    public abstract boolean a(am item, CotEvent event, CotDetail root);

    /** Read the detail element into the item */
    public abstract CommsMapComponent.d b(am item, CotEvent event, CotDetail detail);
}
