/*
 * Parses a Feed from the response data at construction and counts as successful only for HTTP 200
 * with a non-null parsed feed.
 */
package talvator.datasync;

import android.os.Bundle;

import com.galdetix.android.missionapi.model.json.Feed;

public class FeedFetchResult extends ApiResponse {

    private final Feed feed;

    public FeedFetchResult(ApiRequest request, Bundle b, int resultCode) {
        super(request, b, resultCode);
        this.feed = PublishQueue.parseFeed(request, this.responseData);
    }

    @Override
    public Feed getFeed() {
        return this.feed;
    }

    @Override
    public boolean isSuccess() {
        return this.httpStatus == 200 && this.feed != null;
    }
}
