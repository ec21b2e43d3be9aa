package talvator.datasync;

import com.galdetix.android.datasync.net.request.ClientListRequest;
import com.galdetix.android.http.rest.ServerContact;

import java.util.List;

/**
 * Listener for the outcome of a client list request.
 */
public interface ClientListCallback extends Listener {
    /**
     * Callback when client list request completes
     * @param request Client list request
     * @param clients List of client contact info
     */
    void onClientListReceived(ClientListRequest request, List<ServerContact> clients);
}
