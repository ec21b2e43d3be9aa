/*
 * Callbacks, received as a Listener, for get, put and delete feed-log requests; each passes the
 * feed and its request, and delete also passes a list of contact UIDs.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.net.http.delete.DeleteFeedLogsRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedLogsRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedLogsRequest;

import java.util.List;

public interface FeedLogsCallback extends Listener {

    void onGetFeedLogs(Feed feed, GetFeedLogsRequest request);

    void onPutFeedLogs(Feed feed, PutFeedLogsRequest request);

    void onDeleteFeedLogs(Feed feed, DeleteFeedLogsRequest request, List<String> contactUIDs);
}
