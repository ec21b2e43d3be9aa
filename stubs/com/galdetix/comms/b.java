// Stand-in for the host map application (not part of the plug-in): listener for CoT events the comms layer receives.
package com.galdetix.comms;

import com.galdetix.coremap.cot.event.CotEvent;

public interface b {

    /** An event received from {@code serverFrom} (a connect string); {@code connectAddr} may be null. */
    void a(CotEvent event, String serverFrom, String connectAddr);

    /** An event sent to one destination. */
    void a(CotEvent event, String destination);

    /** An event sent to several destinations. */
    void a(CotEvent event, String[] destinations);
}
