package talvator.datasync;

import com.galdetix.android.missionapi.net.http.get.GetServerGroupsRequest;

import java.util.List;

/**
 * Listener for the group list a server returns.
 */
public interface ServerGroupsListener extends Listener {

    /**
     * Callback containing a list of groups
     *
     * @param request the original request we sent to the server
     * @param groups the groups retrieved from the server
     */
    public void onServerGroups(GetServerGroupsRequest request,
            List<com.galdetix.android.http.rest.d> groups);
}
