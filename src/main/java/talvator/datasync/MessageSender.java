/*
 * Keeps a bounded log, shared by the whole process, of messages and errors about feeds or servers,
 * and can show each one as an Android notification. The send methods build a record stamped with
 * the current time and append it to the shared list. Notifications and errors also pass the record
 * to notify. getForFeed and hasRecentActivity read the list back by key.
 */
package talvator.datasync;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Messages, notifications and errors shown to the user about a feed or server. Each one is kept
 * as a recent activity record of its feed (or server) key.
 */
public class MessageSender {

    private static final String TAG = "MessageSender";
    private static final int MAX_RECORDS = 100;
    /**
     * Shared by all keys, kept in insertion (time) order, and guarded by synchronizing on the list
     * itself.
     */
    private static final List<MessageSender> records = new ArrayList<>();

    public final String key;
    public final long timestamp;
    public final String title;
    public final String description;
    public final int iconRes;

    private MessageSender(String key, String title, String description,
            int iconRes) {
        this.key = key;
        this.timestamp = new CoordinatedTime().getMilliseconds();
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
    }

    /**
     * Record a message
     *
     * @param key Feed UID or server connect string
     */
    public static void sendMessage(String key, String title, String text) {
        record(key, title, text, R.drawable.ic_menu_datasync);
    }

    /**
     * Record a message and show it as a notification
     */
    public static void sendNotification(String key, String title,
            String text) {
        notify(record(key, title, text, R.drawable.ic_menu_datasync_white));
    }

    /**
     * Record an error and show it as a notification
     */
    public static void sendError(String key, String title, String text) {
        // Errors are also logged as warnings before they are recorded.
        Log.w(TAG, "Error: " + title + ": " + text);
        notify(record(key, title, text, R.drawable.ic_menu_error));
    }

    public static void sendError(String key, int titleRes, int textRes) {
        sendError(key, DataSyncUtils.getLocalizedString(titleRes),
                DataSyncUtils.getLocalizedString(textRes));
    }

    /**
     * @param key Feed UID or server connect string, null for all
     * @return Records of the key, newest first
     */
    public static List<MessageSender> getForFeed(String key) {
        List<MessageSender> ret = new ArrayList<>();
        synchronized (records) {
            for (MessageSender m : records)
                if (key == null || key.equals(m.key))
                    ret.add(m);
        }
        // Records are appended oldest first, so reversing the filtered copy gives newest first.
        // The copy is reversed outside the lock.
        Collections.reverse(ret);
        return ret;
    }

    public static boolean hasRecentActivity(String key) {
        // True when any record of the key is still kept, however old it is; a null key checks all
        // records.
        return !getForFeed(key).isEmpty();
    }

    public static void shutdown() {
        synchronized (records) {
            records.clear();
        }
    }

    private static MessageSender record(String key, String title, String text,
            int iconRes) {
        MessageSender m = new MessageSender(key, title, text, iconRes);
        synchronized (records) {
            records.add(m);
            // Caps the log at MAX_RECORDS: adding a 101st record drops the oldest one, at index 0.
            if (records.size() > MAX_RECORDS)
                records.remove(0);
        }
        return m;
    }

    private static void notify(MessageSender m) {
        // With no map view or no plugin context, no notification is posted, but the record has
        // already been kept.
        if (MapView.getMapView() == null
                || DataSyncUtils.pluginContext == null)
            return;
        NotificationBuilder nb = new NotificationBuilder(MapView.getMapView(),
                DataSyncUtils.pluginContext)
                .setSmallIcon(m.iconRes)
                .setContentTitle(m.title)
                .setWhen(m.timestamp)
                .setAutoCancel(true);
        // An empty description leaves the notification with only its title.
        if (!FileSystemUtils.isEmpty(m.description))
            nb.setContentText(m.description);
        // The notification id comes from the message key through getRequestCode.
        NotificationHelper.postNotification(MapView.getMapView().getContext(),
                DataSyncUtils.getRequestCode(m.key), nb.build());
    }

    @Override
    public String toString() {
        return key + ":" + timestamp + ":" + title;
    }
}
