package talvator.datasync;

import android.os.Bundle;

import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.util.Collections;
import java.util.List;

/**
 * Response handler for an offline package PUT request
 */
public class PutOfflinePackageResponse extends ApiResponse {

    private static final String TAG = "PutOfflinePackageResponse";

    /**
     * Sorted list of feed changes
     * Only non-null for 409 status code
     */
    private final List<FeedChange> changes;

    /**
     * The response body is parsed only for a 409 status. All other statuses leave changes null.
     */
    public PutOfflinePackageResponse(ApiRequest request,
                                 Bundle response, int status) {
        super(request, response, status);
        if (status == 409) {
            changes = ResponseParser.parseList("data", getBody(), FeedChange.class);
            // The changes are sorted with the feed change comparator, so callers receive them in
            // that order.
            Collections.sort(changes, FeedChange.COMPARATOR);
        } else
            changes = null;
    }

    @Override
    public boolean isSuccess() {
        // A 409 is only successful if the result has changes
        return httpStatus == 200 || httpStatus == 409
                && !FileSystemUtils.isEmpty(changes);
    }

    /**
     * Returns null for any status other than 409.
     */
    public List<FeedChange> getChanges() {
        return changes;
    }
}
