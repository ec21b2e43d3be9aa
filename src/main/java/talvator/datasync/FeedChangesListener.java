package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.net.http.get.GetFeedChangesRequest;

import java.util.List;

/**
 * Notified any time a new set of Changes is found on the server for a feed
 */
public interface FeedChangesListener extends Listener {

    /**
     * Notified when the changes for a specific feed are retrieved
     * @param feed Feed with updated changes
     * @param request Request that generated the response
     * @param changes Potentially remote changes
     * @param updates Changes that were processed and are likely to have caused changes to the Feed if applied
     */
    void onFeedChanges(Feed feed, GetFeedChangesRequest request, List<FeedChange> changes,
                       List<ChangeData> updates);
}
