// Stand-in for the host map application (not part of the plug-in): base of a map component with widgets and broadcast receivers.
package com.galdetix.android.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWidgetMapComponent {

    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private p rootLayout;

    public void onCreate(Context context, Intent intent, MapView view) {
        rootLayout = new p();
        a(context, intent, view);
    }

    /** Creates the widgets. */
    protected abstract void a(Context context, Intent intent, MapView view);

    /** Removes the widgets. */
    protected abstract void a(Context context, MapView view);

    public void onStart(Context context, MapView view) {
    }

    public void onStop(Context context, MapView view) {
    }

    public void onPause(Context context, MapView view) {
    }

    public void onResume(Context context, MapView view) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public final void onDestroy(Context context, MapView view) {
        onDestroyImpl(context, view);
    }

    /** Removes the widgets and the receivers still registered. */
    protected void onDestroyImpl(Context context, MapView view) {
        a(context, view);
        for (BroadcastReceiver r : new ArrayList<>(receivers))
            unregisterReceiver(context, r);
    }

    /** @return the root widget layout */
    public p m() {
        return rootLayout;
    }

    public void registerReceiver(Context context, BroadcastReceiver receiver,
            AtakBroadcast.DocumentedIntentFilter filter) {
        receivers.add(receiver);
        AtakBroadcast.a().registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        receivers.remove(receiver);
        AtakBroadcast.a().unregisterReceiver(receiver);
    }
}
