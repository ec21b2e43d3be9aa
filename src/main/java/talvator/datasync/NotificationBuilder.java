/*
 * Wraps a platform Notification.Builder with chainable setters, taking the builder's context from
 * the map view and its strings from a separate plugin context. The no-argument constructor reads
 * the static context, so setContext must be called before it. Every setter returns the same
 * instance, and build() produces the notification.
 */
package talvator.datasync;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.galdetix.android.maps.MapView;

/**
 * Notification builder that resolves string resources from the plugin context.
 */
public class NotificationBuilder {

    /**
     * Shared by every instance made with the no-argument constructor; if it is still null at that
     * point, the Res setters throw NullPointerException.
     */
    private static Context context;
    public static void setContext(Context c) {
        context = c;
    }
    
    private final Notification.Builder builder;
    private final Context viewContext, pluginContext;
    
    public NotificationBuilder() {
        this(MapView.getMapView(), context);
    }
    
    public NotificationBuilder(MapView mapView, Context pluginct) {
        viewContext = mapView.getContext();
        pluginContext = pluginct;
        
        // From API 26 notifications need a channel. DatasyncSetup.init() runs only on that path,
        // before the builder is made for channel "com.galdetix.app.def".
        if (Build.VERSION.SDK_INT < 26) {
            // Below API 26 there is no channel to supply, so the plain constructor is used.
            builder = new Notification.Builder(viewContext);
        } else {
            DatasyncSetup.init();
            builder = NotificationHelper.newNotificationBuilder(viewContext, 
                    "com.galdetix.app.def");
        }
    }
    
    public Notification build() {
        return builder.build();
    }
    
    public NotificationBuilder setAutoCancel(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }
    
    public NotificationBuilder setOngoing(boolean ongoing) {
        builder.setOngoing(ongoing);
        return this;
    }

    public NotificationBuilder setContentIntent(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }
    
    public NotificationBuilder setContentTextRes(int resid, Object... data) {
        // Formats the string with the given arguments through Context.getString, so the resource
        // id is resolved against pluginContext, not the map view's context.
        return setContentText(pluginContext.getString(resid, data));
    }
    
    public NotificationBuilder setContentText(String text) {
        builder.setContentText(text);
        return this;
    }
    
    public NotificationBuilder setContentTitleRes(int resid, Object... data) {
        return setContentTitle(pluginContext.getString(resid, data));
    }
    
    public NotificationBuilder setContentTitle(String text) {
        builder.setContentTitle(text);
        return this;
    }
    
    public NotificationBuilder setProgress(int currentProgress, int mostProgress) {
        // The arguments are swapped for the platform call, which takes the maximum first, so
        // setProgress(30, 100) shows 30 of 100 and the bar is never indeterminate.
        builder.setProgress(mostProgress, currentProgress, false);
        return this;
    }
    
    public NotificationBuilder setSmallIcon(int resid) {
        builder.setSmallIcon(resid);
        return this;
    }
    
    public NotificationBuilder setTicker(String text) {
        builder.setTicker(text);
        return this;
    }
    
    public NotificationBuilder setWhen(long timeStamp) {
        builder.setWhen(timeStamp);
        return this;
    }
}
