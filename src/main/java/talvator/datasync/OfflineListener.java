/*
 * Callback a listener implements to receive the feed, the request and the server's response after
 * an offline package is published.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.net.http.put.PutOfflinePackageRequest;

/**
 * Listener for the server's answer to a published offline package
 */
public interface OfflineListener extends Listener {

    void onOfflinePackagePublished(Feed feed, PutOfflinePackageRequest request,
            PutOfflinePackageResponse response);
}
