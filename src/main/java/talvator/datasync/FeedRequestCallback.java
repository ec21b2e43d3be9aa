/*
 * Extends RequestCallback with a feed hook that receives the Feed, the datadroid Request, its
 * RequestManager.a result and a Bundle.
 */
package talvator.datasync;

import android.os.Bundle;

import com.galdetix.android.missionapi.model.json.Feed;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

public interface FeedRequestCallback extends RequestCallback {
    void onFeedRequest(Feed feed, Request request, RequestManager.a result,
            Bundle bundle);
}
