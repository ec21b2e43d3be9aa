/*
 * Keeps a per-server cache of channel groups and uses fresh results to delete feeds that are left
 * with no groups once channels whose f() is false are taken out. The constructor requests groups
 * for each server from q.a().e() without the broadcast flag. A CHANNELS_UPDATED_ACTION broadcast
 * naming a server requests them again with the flag set. The flag travels on the request as the
 * "updated" extra and comes back in onResponse. There updateChannels caches the map and, only when
 * the flag is set, prunes feeds and refreshes that server's feeds. Feed listings also re-mark
 * subscribed feeds that are in named groups.
 */
package com.galdetix.android.datasync.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import atak.core.akb;

import talvator.datasync.ApiListener;
import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.FeedRepository2;
import talvator.datasync.HandlerContext;
import talvator.datasync.LocalContentManager;
import talvator.datasync.MissionChangeListener;
import talvator.datasync.RequestSubmitter;
import talvator.datasync.ServerGroupsResponse;
import talvator.datasync.SubscriptionUtils;

import com.galdetix.android.http.rest.d;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.net.http.delete.DeleteFeedRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedsListRequest;
import com.galdetix.android.missionapi.net.http.get.GetServerGroupsRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedKeywordsRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedRequest;
import com.galdetix.comms.k;
import com.galdetix.comms.p;
import com.galdetix.comms.q;
import com.galdetix.coremap.log.Log;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChannelsReceiver extends BroadcastReceiver
        implements ApiListener, akb, MissionChangeListener {

    private static final String LOG_TAG = "ChannelsReceiver";
    public static final String CHANNELS_UPDATED_ACTION = "com.galdetix.android.channels.CHANNELS_UPDATED";

    /**
     * Each constructor call sets this, and getInstance returns null before the first one.
     */
    private static ChannelsReceiver instance;

    /* A cache of channels by server url, updated whenever the server groups
       for a server are received. */
    private final Map<String, Map<String, d>> channelsByServer = new HashMap<>();

    public static ChannelsReceiver getInstance() {
        return instance;
    }

    public ChannelsReceiver() {
        instance = this;
        AtakBroadcast.DocumentedIntentFilter intentFilter = new AtakBroadcast.DocumentedIntentFilter();
        intentFilter.addAction(CHANNELS_UPDATED_ACTION,
                "Channel selection has changed for a TAK Server");
        AtakBroadcast.getInstance().registerReceiver(this, intentFilter);
        HandlerContext.getInstance().addListener(this);

        //get the channels for all servers

        final q takServerMgr = q.a();
        // These first requests pass false, so their responses only fill the cache and cause
        // neither pruning nor a feed refresh.
        final p[] servers = takServerMgr.e();
        for (p server : servers) {
            requestServerGroups(server, false);
        }
    }

    private void updateChannels(final ServerGroupsResponse response,
            final boolean requesterShouldBroadcast) {

        // When the response has null groups, the cached entry for this server is left unchanged,
        // and with the flag set the refresh at the end still runs.
        final String serverUrl = response.getServerUrl();
        final Map<String, d> channels = toChannelMap(response.getGroups());
        synchronized (channelsByServer) {
            if (!requesterShouldBroadcast) {
                if (channels != null) {
                    channelsByServer.put(serverUrl, channels);
                }
                return;
            }

            if (channels != null) {
                channelsByServer.put(serverUrl, channels);
            }
        }

        // The lock is released before pruning, which from here on uses the local channels map, not
        // the shared cache.
        if (channels != null) {
            // remove any missions that are no longer in the set.
            final List<Feed> feeds = FeedRepository2.getInstance().getFeeds();
            for (Feed feed : feeds) {
                // The work is done on a copy, so removing names below does not change the feed's
                // own group list. Feeds with no groups, or in "__ANON__", are never pruned.
                Set<String> groups = new HashSet<>(feed.getGroups());
                if (groups.isEmpty() || groups.contains("__ANON__"))
                    continue;

                // drop the feed's groups whose channel is disabled; groups without a channel are kept
                final Iterator<Map.Entry<String, d>> iterator = channels.entrySet().iterator();
                while (iterator.hasNext()) {
                    final Map.Entry<String, d> channel = iterator.next();
                    final String channelName = channel.getKey();
                    // Example: a feed in {A, B}, with channel A whose f() is false and channel C
                    // whose f() is true, keeps {B} and survives. Only when every group matches a
                    // channel whose f() is false does the set empty and the feed get deleted.
                    if (!channel.getValue().f()) {
                        groups.remove(channelName);
                    }
                }

                if (groups.isEmpty()) {
                    Log.d(LOG_TAG, "Removed feed in groups: " +
                            Arrays.toString(groups.toArray(new String[0])));
                    LocalContentManager.deleteMissionWithOptions(feed, true, false, true, false);
                }
            }
        }

        // Runs whenever the flag is set, even when no groups came back.
        HandlerContext.getInstance().refreshFeeds(serverUrl, true);
    }

    private void requestServerGroups(p takServer, boolean requesterShouldBroadcast) {
        // getChannels looks up the cache by this same a() value, so it finds an entry only when
        // the response's server url equals it.
        ApiRequest groupsRequest = new GetServerGroupsRequest(takServer.a());
        // The flag rides on the request as "updated" and is read back in onResponse with a default
        // of false.
        groupsRequest.putExtra("updated",
                requesterShouldBroadcast);
        ((RequestSubmitter) HandlerContext.getInstance()).submit(groupsRequest, this);
    }

    private Map<String, d> toChannelMap(List<d> groups) {
        if (groups == null)
            return null;
        final Map<String, d> result = new HashMap<>();
        // When two groups share an a() value, the later one in the list replaces the earlier one
        // in the map.
        for (d g : groups) {
            // skip groups with direction IN
            if (!g.b().equals("IN"))
                result.put(g.a(), g);
        }
        return result;
    }

    @Override
    public void onFeedDeleted(Feed feed, DeleteFeedRequest request, String feedUid) {
    }

    @Override
    public void dispose() {
        AtakBroadcast.getInstance().unregisterReceiver(this);
        HandlerContext.getInstance().removeListener(this);
    }

    @Override
    public void onFeedPut(Feed feed, PutFeedRequest request) {
    }

    /**
     * Returns the cached list of channels for the server.
     */
    public List<d> getChannels(p takServer) {
        return getChannelsFor(takServer.a());
    }

    @Override
    public void onFeedFetched(Feed feed, GetFeedRequest request) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // A null action, or any other action, is ignored.
        if (action != null && action.equals(CHANNELS_UPDATED_ACTION)) {
            final String name = intent.getStringExtra("server");
            Log.d(LOG_TAG, "received CHANNELS_UPDATED intent for server:" + name);
            // force a refresh, addressing name to server url
            final q takServerMgr = q.a();
            final p[] servers = takServerMgr.e();
            for (p server : servers) {
                final k connection = k.b(server.a());
                // Servers are matched by comparing each connection's b() with the "server" extra.
                // Every match gets a new request with the flag set, and a missing extra matches
                // nothing.
                if (connection != null && connection.b().equals(name)) {
                    requestServerGroups(server, true);
                }
            }
        }
    }

    @Override
    public void onResponse(ApiRequest request, ApiResponse response) {
        // Responses of any other type are ignored.
        if (response instanceof ServerGroupsResponse) {
            updateChannels((ServerGroupsResponse) response,
                    request.getExtra("updated", false));
        }
    }

    @Override
    public void onError(Request request, String errorCode, String msg) {

    }

    /**
     * Returns the cached list of channels for the server url.
     */
    public List<d> getChannelsFor(String serverUrl) {
        final List<d> result;
        synchronized (channelsByServer) {
            final Map<String, d> channels = channelsByServer.get(serverUrl);
            // Returns a new list on each call, empty when the server has no cached entry, so
            // changes to it do not reach the cache. Its order follows HashMap iteration and is not
            // fixed.
            result = channels != null ? new ArrayList<>(channels.values()) : new ArrayList<>();
        }
        return result;
    }

    @Override
    public void onFeedsListed(GetFeedsListRequest request, List<Feed> feeds) {
        // check the subscriptions
        for (Feed feed : feeds) {
            // Local feeds are skipped. Of the rest, only those in named groups other than
            // "__ANON__" that have a subscription from SubscriptionUtils are marked subscribed,
            // and none are marked unsubscribed here.
            if (feed.isLocal())
                continue;

            List<String> groups = feed.getGroups();
            if (!groups.isEmpty() && !groups.contains("__ANON__")) {
                if (SubscriptionUtils.getSubscription(feed) != null) {
                    Log.d(LOG_TAG, "Resubscribing to feed in groups: " +
                            Arrays.toString(groups.toArray(new String[0])));
                    feed.setSubscribed(true);
                }
            }
        }
    }

    @Override
    public void onFeedKeywordsPut(Feed feed, PutFeedKeywordsRequest request) {

    }
}
