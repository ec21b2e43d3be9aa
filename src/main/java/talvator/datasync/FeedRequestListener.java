package talvator.datasync;

import android.os.Bundle;

import com.galdetix.android.http.rest.request.GetCotHistoryRequest;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.net.http.delete.DeleteFeedItemsRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedCotRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedItemsRequest;
import com.galdetix.coremap.cot.event.CotEvent;

import java.util.List;

/**
 * Listener for feed REST request related callbacks
 */
public interface FeedRequestListener extends RequestCallback {

    // A batch of items were added to a feed
    void onPutFeedItems(Feed feed, PutFeedItemsRequest request);

    // A batch of items were deleted from a feed
    void onDeleteFeedItems(Feed feed, DeleteFeedItemsRequest request,
            List<String> deletedFiles);

    // CoT events were fetched for a feed
    void onGetFeedCot(Feed feed, GetFeedCotRequest request,
            List<CotEvent> events);

    // CoT history was fetched for a feed
    void onGetCotHistory(Feed feed, GetCotHistoryRequest request,
            Bundle results);

}
