package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.net.http.delete.DeleteFeedRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedsListRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedKeywordsRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedRequest;

import java.util.List;

/**
 * Listener for responses to feed operations
 */
public interface MissionChangeListener extends Listener {

    /**
     * Response when a feed was deleted via the API
     *
     * @param feed        Associated Feed for the deleted object
     * @param request     Client Request
     * @param responseVal The response content from the delete operation
     */
    void onFeedDeleted(Feed feed, DeleteFeedRequest request, String responseVal);

    /**
     * Response for when a feed is put onto the server
     *
     * @param feed    Associated Feed
     * @param request Client Request
     */
    void onFeedPut(Feed feed, PutFeedRequest request);

    /**
     * Response for when a feed is retrieved from the server
     *
     * @param feed    Associated Feed
     * @param request Client Request
     */
    void onFeedFetched(Feed feed, GetFeedRequest request);

    /**
     * Response for when the list of feeds is retrieved from the server
     *
     * @param request Client Request
     * @param feeds   The list of feeds fetched from the server
     */
    void onFeedsListed(GetFeedsListRequest request, List<Feed> feeds);

    /**
     * Response for when a feed has new keywords put into it
     *
     * @param feed    The feed that was changed
     * @param request Client Request
     */
    void onFeedKeywordsPut(Feed feed, PutFeedKeywordsRequest request);
}
