/*
 * Wraps an API response and builds a list of ServerContact objects from it. It passes
 * ServerContact.b a value derived from the server URL, the current time in milliseconds and the
 * response data's endpoint. The response counts as successful only for HTTP 200 with a parsed
 * list.
 */
package talvator.datasync;

import android.os.Bundle;

import com.galdetix.android.http.rest.ServerContact;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.util.ArrayList;
import java.util.List;

public class ServerContactsResponse
        extends ApiResponse {
    private static final String TAG = "GetServerContactsResponse";

    private final List<ServerContact> contacts;

    public ServerContactsResponse(ApiRequest request, Bundle bundle,
            int httpStatus) {
        super(request, bundle, httpStatus);
        List<ServerContact> contacts = null;
        try {
            // With no response data the list stays null and nothing is logged; an exception is
            // logged and also leaves the list null.
            if (responseData != null) {
                contacts = ServerContact.b(
                        com.galdetix.comms.k.b(
                                getServerUrl()),
                        new CoordinatedTime().getMilliseconds(),
                        responseData.getEndpoint());
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse JSON", e);
        }
        this.contacts = contacts;
    }

    /**
     * Provides the {@link com.galdetix.android.http.rest.ServerContact}s
     * parsed from the response.
     *
     * @return the parsed contacts, or null if parsing failed
     */
    public List<ServerContact> getContacts() {
        return contacts;
    }

    @Override
    public boolean isSuccess() {
        // A 200 response whose data failed to parse still reports failure.
        return httpStatus == 200 && contacts != null;
    }

}
