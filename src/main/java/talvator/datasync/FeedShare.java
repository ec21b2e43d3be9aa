/*
 * Opens the host's overlay list in selection mode for one feed by sending a broadcast. The feed
 * UID travels both as the user tag and inside the MAP_SELECT callback intent, so the callback
 * carries back which feed the picked items belong to.
 */
package talvator.datasync;

import android.content.Context;
import android.content.Intent;

import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;

/**
 * Adds the map items picked in the host's overlay list to a feed. It is the selection handler of
 * the plug-in's overlay; the picked items come back through the MAP_SELECT callback.
 */
public class FeedShare {

    public FeedShare(MapView mapView, Context context) {
    }

    /**
     * Open the overlay list to pick map items for a feed
     */
    public static void selectFromOverlay(Feed feed) {
        // The callback is a separate intent nested as an extra, holding only the feed UID.
        AtakBroadcast.a().a(new Intent("com.galdetix.android.maps.MANAGE_HIERARCHY")
                .putExtra("isRootList", true)
                .putExtra("hier_userselect_handler", FeedRefresh.class.getName())
                .putExtra("hier_usertag", feed.getUid())
                .putExtra("callback", new Intent(
                        "com.galdetix.android.datasync.MAP_SELECT")
                                .putExtra("feedUID", feed.getUid())));
    }
}
