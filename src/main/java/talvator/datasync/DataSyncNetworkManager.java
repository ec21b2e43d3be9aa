package talvator.datasync;

import android.content.Context;

import atak.core.akb;

import com.galdetix.android.http.rest.operation.SimpleHttpOperation;
import com.galdetix.android.http.rest.request.SimpleHttpRequest;
import com.galdetix.android.maps.MapView;
import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;

public class DataSyncNetworkManager implements akb {

    private static final String REQUEST_TAG = "DataSyncNetworkManager";

    private final HandlerContext feedManager;
    private final TransferManager transferManager;

    /**
     * The transfer manager is built first, and dispose releases the two managers in that same
     * order.
     */
    public DataSyncNetworkManager(
            final MapView mapView,
            final Context context) {

        transferManager = new TransferManager(mapView, context);
        feedManager = new HandlerContext(mapView, context);
    }

    /**
     * Helper method for creating a request supported by this manager.
     *
     * @param request Generic request with http parameter.
     * @return The Request to send to the PublishQueue.
     * @throws JSONException on failure encoding the request.
     */
    public static Request createRequest(SimpleHttpRequest request)
            throws JSONException {
        // The request takes its type and payload from the given request. The serialized request
        // text goes under PARAM_REQUEST, and every request gets the same tag.
        Request req = PublishQueue.createRequest(
                com.galdetix.android.http.rest.c.h, request.h());
        req.put(SimpleHttpOperation.PARAM_REQUEST, request.i().toString());
        req.put("request_tag", REQUEST_TAG);
        return req;
    }

    public TransferManager getTransferManager() {
        return transferManager;
    }

    public HandlerContext getFeedManager() {
        return feedManager;
    }

    @Override
    public void dispose() {
        transferManager.dispose();
        feedManager.dispose();
    }


}
