/*
 * Forwards DataSync events to mt.a under the "DataSync" tag, as Bundles of string fields. The
 * constructor registers the instance as a sync manager listener and dispose removes it, so each
 * instance should be disposed once it is no longer needed. Of the callbacks, only feed put, feed
 * delete and subscription put produce a report; the rest are empty. Every report is skipped when
 * mt.a() returns false.
 */
package talvator.datasync;

import android.os.Bundle;

import atak.core.akb;
import atak.core.mt;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.net.http.delete.DeleteFeedRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedSubsRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedsListRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedKeywordsRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedSubscriptionRequest;
import com.galdetix.coremap.log.Log;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.List;

/**
 * Reports DataSync feed requests to the metrics API
 */
public class DataSyncMetrics implements MissionChangeListener,
        FeedSubscriptionApi, akb {

    private static final String TAG = "DataSyncMetrics";

    public DataSyncMetrics() {
        DataSyncUtils.getSyncManager().addListener(this);
    }

    // Send bundle using the metrics API if available
    public static void sendBundle(Bundle bundle) {
        // A null bundle is dropped. Otherwise the bundle is passed through unchanged, with no type
        // or operation fields added.
        if (bundle != null && mt.a())
            mt.a(
                    "DataSync",
                    bundle);
    }

    // Report on a REST API request for a feed
    public static void reportFeed(String type, String action, Feed feed) {
        // Checked before the Bundle is built, so nothing is allocated when the guard fails.
        if (!mt.a())
            return;
        Bundle b = new Bundle();
        // "type" and "operation" are written on every report. "feed" holds feed.toString() and is
        // omitted for a null feed, so receivers must treat it as optional.
        b.putString("type", type);
        b.putString("operation", action);
        if (feed != null)
            b.putString("feed", feed.toString());
        mt.a("DataSync", b);
    }

    // Report on a generic value with DataSync
    public static void reportValue(String type, String action, String value) {
        if (!mt.a())
            return;
        Bundle b = new Bundle();
        b.putString("type", type);
        b.putString("operation", action);
        // Same layout as reportFeed, but the optional payload goes under "value" instead of
        // "feed".
        if (value != null)
            b.putString("value", value);
        mt.a("DataSync", b);
    }

    @Override
    public void dispose() {
        DataSyncUtils.getSyncManager().removeListener(this);
    }

    @Override
    public void onRequestComplete(Request request,
                                  String response, String url) {
    }

    @Override
    public void onFeedsListed(GetFeedsListRequest request,
                               List<Feed> feeds) {
    }

    @Override
    public void onFeedFetched(Feed feed, GetFeedRequest request) {
    }

    @Override
    public void onFeedPut(Feed feed, PutFeedRequest request) {
        // Both arguments must be non-null for a report; otherwise only a warning is logged and
        // nothing is sent.
        if (feed != null && request != null)
            reportFeed("REST", "onPutMission", feed);
        else
            Log.w(TAG, "onPutMission invalid");
    }

    @Override
    public void onFeedDeleted(Feed feed,
                                DeleteFeedRequest request, String response) {
        if (feed != null && request != null)
            reportFeed("REST", "onDeleteMission", feed);
        else
            Log.w(TAG, "onDeleteMission invalid");
    }

    @Override
    public void onFeedKeywordsPut(Feed feed,
                            PutFeedKeywordsRequest request) {
    }

    @Override
    public void putSubscription(Feed feed,
                             PutFeedSubscriptionRequest request) {
        // The operation string embeds the request's subscribe flag, so a true flag yields
        // "onSubscribed: true" and a false one "onSubscribed: false".
        if (feed != null && request != null)
            reportFeed("REST",
                    "onSubscribed: " + request.isSubscribe(), feed);
        else
            Log.w(TAG, "onSubscribed invalid");
    }

    @Override
    public void getSubscriptions(Feed feed, GetFeedSubsRequest request,
                              MissionSubscribers subscribers) {
    }
}
