package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.net.http.get.GetFeedSubsRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedSubscriptionRequest;

/**
 * @see PutFeedSubscriptionRequest
 * @see GetFeedSubsRequest
 */
public interface FeedSubscriptionApi extends FeedApi {

    /**
     * Adds a feed subscription
     * @see PutFeedSubscriptionRequest
     */
    void putSubscription(Feed feed, PutFeedSubscriptionRequest request);

    /**
     * Get feed subscriptions
     * @param feed The feed to get subscriptions from
     */
    void getSubscriptions(Feed feed, GetFeedSubsRequest request, MissionSubscribers subscribers);
}
