// Stand-in for the host map application (not part of the plug-in): receiver of CoT events with their extras.
package com.galdetix.comms.g;

import android.os.Bundle;

import com.galdetix.coremap.cot.event.CotEvent;

public interface b {

    /** An incoming event; extras hold "serverFrom", the connect string it came from. */
    void a(CotEvent event, Bundle extras);
}
