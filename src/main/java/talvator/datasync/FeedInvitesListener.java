/*
 * Callback for fetching feed invites, delivering the received invites together with the request
 * that fetched them.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.net.http.get.GetFeedInvitesRequest;

import java.util.List;

public interface FeedInvitesListener extends RequestCallback {
    void onInvitesReceived(List<FeedInvite> invites,
                           GetFeedInvitesRequest req);
}
