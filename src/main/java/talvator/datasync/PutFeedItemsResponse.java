/*
 * Wraps an API response and parses its endpoint data into a list of feed item entries.
 */
package talvator.datasync;

import android.os.Bundle;

import com.galdetix.coremap.log.Log;

import java.net.HttpURLConnection;
import java.util.List;

public class PutFeedItemsResponse extends ApiResponse{

    private final static String LOG_TAG = "PutFeedItemsResponse";

    private final List<FeedItemEntry> items;

    public PutFeedItemsResponse(ApiRequest request, Bundle responseBundle, int statusCode) {
        super(request, responseBundle, statusCode);

        List<FeedItemEntry> feedItems = null;
        // Any exception, including one from null responseData, is logged and leaves items null, so
        // isSuccess then fails even with HTTP 200.
        try {
            feedItems = FeedItemEntry.fromJSONList(responseData.getEndpoint());
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to parse attachment lists", e);
        }

        items = feedItems;
    }

    @Override
    public boolean isSuccess() {
        return httpStatus == HttpURLConnection.HTTP_OK && items != null;
    }

    public List<FeedItemEntry> getItems() {
        return items;
    }
}
