/*
 * Parses the "data" list of a feed-changes response into FeedChange objects sorted by
 * FeedChange.COMPARATOR. The response counts as successful only when the HTTP status is 200 and
 * that parsing produced a list.
 */
package talvator.datasync;

import android.os.Bundle;

import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.coremap.log.Log;

import java.util.Collections;
import java.util.List;

public class GetFeedChangesResponse extends ApiResponse {

    private static final String TAG = "GetFeedChangesResponse";

    private final List<FeedChange> changes;

    public GetFeedChangesResponse(ApiRequest request, Bundle data, int code) {
        super(request, data, code);

        List<FeedChange> changes = null;
        // A parse or sort failure is logged and leaves changes null, and so does absent response
        // data. Either way isSuccess returns false.
        try {
            if (responseData != null) {
                changes = responseData.getList("data", getFeed(), FeedChange.class);
                Collections.sort(changes, FeedChange.COMPARATOR);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to serialize changes", e);
        }

        this.changes = changes;
    }

    @Override
    public boolean isSuccess() {
        return httpStatus == 200 && changes != null;
    }

    public List<FeedChange> getChanges() {
        return changes;
    }
}
