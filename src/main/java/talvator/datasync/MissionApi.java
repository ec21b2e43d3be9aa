package talvator.datasync;

import android.content.Context;

import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.log.Log;

public class MissionApi {

    private static final String TAG = "MissionAPI";

    public static void shutdown() {
        PublishQueue.getInstance().dispose();
    }

    /**
     * Initializes the plugin API and builds all the internal queues.
     * @param mapView the mapview
     * @param context the plugin context
     */
    public static void initialize(MapView mapView, Context context) {
        // Any exception is logged and swallowed, and the steps after the failing one are skipped.
        try {
            TextUtils.setContext(context);
            DefaultIcons.initialize(context);
            NotificationBuilder.setContext(context);
            // The watcher instance is not kept here.
            new FileChangeWatcher(mapView);
        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize MissionAPI library", e);
        }
    }
}
