// Stand-in for the host map application (not part of the plug-in): CoT export helper.
package com.galdetix.android.importexport;

import com.galdetix.android.maps.am;
import com.galdetix.coremap.cot.event.CotEvent;

public class e {

    public static CotEvent a(am item) {
        return CotSerializer.toCotEvent(item);
    }
}
