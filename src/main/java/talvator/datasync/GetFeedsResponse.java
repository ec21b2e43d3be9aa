/*
 * Parses the feed list from the response body during construction. Success needs HTTP 200 and a
 * parsed list, and getFeeds returns null when there was no body.
 */
package talvator.datasync;

import android.os.Bundle;

import com.galdetix.android.missionapi.model.json.Feed;

import java.util.List;

public class GetFeedsResponse extends ApiResponse {

    private final List<Feed> feeds;

    public GetFeedsResponse(ApiRequest request, Bundle reqData, int status) {
        super(request, reqData, status);
        this.feeds = (this.responseData != null)
                ? PublishQueue.parseFeeds(request, this.responseData) : null;
    }

    @Override
    public boolean isSuccess() {
        return this.httpStatus == 200 && this.feeds != null;
    }

    public List<Feed> getFeeds() {
        return feeds;
    }
}
