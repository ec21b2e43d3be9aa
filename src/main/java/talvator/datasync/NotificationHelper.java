package talvator.datasync;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Provides logic around posting status bar notifications. Typically you would call
 * {@link #postNotification(Context, int, Notification)} to alert the user that something needs their
 * attention and {@link #cancelNotification(Context, int)} if that condition is no longer present.
 * The {@link #setSuppressed(boolean)} method may be used to configure notification suppression so
 * that notifications will not appear in the status bar.
 */
public final class NotificationHelper {
    /**
     * One process-wide flag shared by all callers. It is not volatile.
     */
    private static boolean suppressed;

    private NotificationHelper() {}

    /**
     * Cancels a previously posted notification. If no notification with the given id is present,
     * this method has no effect.
     * @param context The Android context.
     * @param id The notification id.
     */
    public static void cancelNotification(Context context, int id) {
        // Cancels run while suppressed too, so a notification posted before suppression goes
        // when its condition clears.
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /**
     * Checks whether status bar notifications are currently suppressed.
     * @return Whether notifications are suppressed.
     */
    public static boolean isSuppressed() {
        return suppressed;
    }

    /**
     * Posts a status bar notification. Any previous notification with the given id will be
     * replaced. If notifications are currently suppressed, this method has no effect.
     * @param context The app context.
     * @param id The notification id.
     * @param notification The notification to post.
     */
    public static void postNotification(Context context, int id, Notification notification) {
        if (isSuppressed())
            return;
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    /**
     * Sets whether status bar notifications are suppressed.
     * @param suppress Whether notifications are to be suppressed.
     */
    public static void setSuppressed(boolean suppress) {
        // Turning suppression on does not remove notifications already shown.
        suppressed = suppress;
    }

    /**
     * The Builder constructor that takes a channel ID exists only from API level O.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static Notification.Builder newNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
