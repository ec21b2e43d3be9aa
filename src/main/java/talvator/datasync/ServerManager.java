/*
 * Combines lookups in the host's server list with a mission notification listener that this
 * manager owns. Servers are looked up by connect string. The listener starts only when
 * startListener is called, and it is disposed together with this manager.
 */
package talvator.datasync;

import android.content.Context;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.comms.p;
import com.galdetix.comms.q;

/**
 * The mission servers of the host's server list, their connection state, and the listener for
 * the mission notifications they send
 */
public class ServerManager extends com.galdetix.comms.h {

    private final FeedNotificationListener notificationListener;

    public ServerManager(Context context, FeedNotificationListener listener) {
        super(context, "DataSyncServers", null, false);
        this.notificationListener = listener;
    }

    /**
     * Start listening for mission notifications
     */
    public void startListener() {
        notificationListener.start();
    }

    public p[] getServers() {
        return q.a().e();
    }

    /**
     * @param server Connect string
     */
    public p getServer(String server) {
        // A null connect string returns null without a lookup.
        return server != null ? q.a().b(server) : null;
    }

    /**
     * @return The server picked in the settings, else the first connected one
     */
    public p getSelectedServer() {
        return getServer(DataSyncUtils.getDefaultServerUid());
    }

    public boolean isConnected(String server) {
        p s = getServer(server);
        // False for unknown servers as well as for disconnected ones.
        return s != null && s.isConnected();
    }

    public boolean isConnected(Feed feed) {
        return isConnected(feed.getServerUrl());
    }

    /**
     * @return True if the feed is one of the public missions everyone on its server uses
     */
    public boolean isPublicServer(Feed feed) {
        // True only when the feed's f value equals "public"; a null value gives false.
        return "public".equals(feed.f);
    }

    @Override
    public void dispose() {
        // The listener is disposed before the superclass dispose runs.
        notificationListener.dispose();
        super.dispose();
    }
}
