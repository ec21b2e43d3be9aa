/*
 * Builds an API response whose payload is an array of CoT events read from the result bundle, and
 * counts as successful only on HTTP 200 with events present.
 */
package talvator.datasync;

import android.os.Bundle;

import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.log.Log;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;

public class GetFeedCotResponse extends ApiResponse {

    private static final String TAG = "GetFeedCotResponse";

    private final List<CotEvent> cotEvents;

    public GetFeedCotResponse(ApiRequest request, Bundle bundle, int httpResponseCode) {
        super(request, bundle, httpResponseCode);

        CotEvent[] events = null;
        try {
            if (bundle != null) {
                // A missing key or a wrong type (ClassCastException) is caught below and leaves
                // events null.
                events = (CotEvent[]) bundle.getSerializable("response_json");
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to deserialize CoT events", e);
        }

        // Null is kept rather than an empty list so that isSuccess can tell a failed decode apart.
        cotEvents = events != null ? Arrays.asList(events) : null;
    }

    @Override
    public boolean isSuccess() {
        // Both checks are needed: a 200 with an undecodable body still fails.
        return httpStatus == HttpURLConnection.HTTP_OK && cotEvents != null;
    }

    public List<CotEvent> getCotEvents() {
        return cotEvents;
    }
}
