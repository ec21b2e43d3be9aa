/*
 * Listens for connection changes. For each server that connects, it asks for the server's feed
 * list, requests again the subscribed feeds on that server, then flushes the sync manager. start
 * registers the listener and handles servers already connected; dispose unregisters it.
 */
package talvator.datasync;

import android.os.Bundle;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.comms.CommsMapComponent;
import com.galdetix.coremap.filesystem.FileSystemUtils;

/**
 * Keeps the feeds in sync with their servers across connections: whenever the connection to a
 * server comes up, its feed list and subscribed feeds are asked for again (their contents only
 * while subscribed on the server) and the requests kept while it was down are sent
 */
public class FeedSessionManager implements com.galdetix.comms.g.d {

    private final FeedRepository2 repository;

    public FeedSessionManager(FeedRepository2 repository) {
        this.repository = repository;
    }

    public void start() {
        CommsMapComponent.c().a(this);
        ServerManager servers = DataSyncUtils.getServerManager();
        if (servers != null)
            for (com.galdetix.comms.p server : servers.getServers())
                if (server.isConnected())
                    onConnected(server.a());
    }

    public void dispose() {
        CommsMapComponent.c().b(this);
    }

    private void onConnected(String server) {
        HandlerContext hc = DataSyncUtils.getSyncManager();
        hc.refreshFeeds(server, false);
        for (Feed feed : repository.getSubscribedFeeds())
            if (FileSystemUtils.isEquals(feed.getServerUrl(), server))
                hc.requestFeed(feed, feed.Y(), feed.isSubscribedOnServer());
        // Runs only after every request for this server has been queued.
        hc.flush();
    }

    @Override
    public void a(Bundle bundle) {
    }

    @Override
    public void b(Bundle bundle) {
        String server = bundle.getString("connectString");
        // Only bundles marked connected that carry a connect string trigger the refresh;
        // disconnects are ignored.
        if (bundle.getBoolean("connected") && server != null)
            onConnected(server);
    }
}
