package talvator.datasync;

import android.os.Bundle;

import com.galdetix.android.missionapi.model.json.Feed;

/**
 * Response object when attempting to put external data
 * The resulting item is read from the "data" entry of the response
 */
public class PutExternalDataResponse extends ApiResponse {

    @SuppressWarnings("unused")
    private static final String TAG = "PutExternalDataResponse";

    private final ExternalDataItem feed;

    public PutExternalDataResponse(ApiRequest request, Bundle data,
            int statusCode) {
        super(request, data, statusCode);
        // Parsing happens in the constructor and reads this.json with no null check.
        this.feed = Feed.n(getFeed(), this.responseData.getChild("data"));
    }

    public ExternalDataItem getExternalData() {
        return feed;
    }

    @Override
    public boolean isSuccess() {
        // Success requires exactly HTTP 201 Created, a parsed item, and a true result from o() on
        // it.
        return this.httpStatus == 201 && this.feed != null && this.feed.isValid();
    }
}
