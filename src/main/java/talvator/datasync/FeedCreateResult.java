/*
 * Wraps the create response and parses the returned feed once in the constructor, from the request
 * and the response data.
 */
package talvator.datasync;

import android.os.Bundle;

import com.galdetix.android.missionapi.model.json.Feed;

public class FeedCreateResult extends ApiResponse {

    private final static String TAG = "PutFeedResponse";
    private final Feed feed;

    public FeedCreateResult(ApiRequest request, Bundle bundle, int status) {
        super(request, bundle, status);
        
        // extract feed
        feed = PublishQueue.parseFeed(request, this.responseData);
    }
    
    @Override
    public Feed getFeed() {
        return feed;
    }
    
    @Override
    public boolean isSuccess() {
        // Success needs both HTTP 201 and a parsed feed, so a 200, or a 201 whose parse gives
        // null, counts as failure.
        return httpStatus == 201 && feed != null;
    }
}
