// Stand-in for the host map application (not part of the plug-in): the host's action bar, shown or hidden on request.
package com.galdetix.android.navigation.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import atak.core.od;

import com.galdetix.android.ipc.AtakBroadcast;

public class NavView {

    private static NavView instance;

    private boolean shown = true;

    public static synchronized NavView getInstance() {
        if (instance == null) {
            instance = new NavView();
            AtakBroadcast.a().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    instance.shown = intent.getBooleanExtra("show", !instance.shown);
                }
            }, new AtakBroadcast.DocumentedIntentFilter(
                    "com.galdetix.android.tools.TOGGLE_ACTIONBAR"));
        }
        return instance;
    }

    /** Redraws a button after it changed. */
    public void b(od button) {
    }

    /** @return whether the action bar is shown */
    public boolean c() {
        return shown;
    }
}
