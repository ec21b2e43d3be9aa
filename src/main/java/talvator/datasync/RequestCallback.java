/*
 * Listener notified when a request completes, with its type and data strings.
 */
package talvator.datasync;

import com.foxykeep.datadroid.requestmanager.Request;

public interface RequestCallback extends Listener {
    void onRequestComplete(Request request, String requestType, String requestData);
}
