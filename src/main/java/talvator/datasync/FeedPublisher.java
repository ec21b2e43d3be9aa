package talvator.datasync;

import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.net.http.put.PutFeedItemsRequest;

/**
 * Publishes a map item to a feed, together with the request that attaches its files.
 */
public interface FeedPublisher {

    /**
     * @param request Request attaching the item's files (null when there are none)
     */
    SyncResult publish(Feed feed, am mapItem, PutFeedItemsRequest request);
}
