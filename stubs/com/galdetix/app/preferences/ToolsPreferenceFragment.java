// Stand-in for the host map application (not part of the plug-in): the host's list of tool settings pages plug-ins add to.
package com.galdetix.app.preferences;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceFragment;

import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ToolsPreferenceFragment extends PreferenceFragment {

    private static final List<a> ENTRIES = new CopyOnWriteArrayList<>();

    /** A tool's settings entry. */
    public static class a {
        final String title, summary, key;
        final Drawable icon;
        final PreferenceFragment fragment;

        public a(String title, String summary, String key, Drawable icon,
                PreferenceFragment fragment) {
            this.title = title;
            this.summary = summary;
            this.key = key;
            this.icon = icon;
            this.fragment = fragment;
        }
    }

    /** Opens the settings page of the "toolkey" entry in the map view's activity. */
    private static final BroadcastReceiver OPEN = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String key = intent.getStringExtra("toolkey");
            Context c = MapView.getMapView() != null ? MapView.getMapView().getContext() : null;
            for (a e : ENTRIES)
                if (e.key.equals(key) && c instanceof Activity)
                    ((Activity) c).getFragmentManager().beginTransaction()
                            .replace(android.R.id.content, e.fragment).commit();
        }
    };

    public static void b(a entry) {
        if (ENTRIES.isEmpty())
            AtakBroadcast.a().registerReceiver(OPEN, new AtakBroadcast.DocumentedIntentFilter(
                    "com.galdetix.app.ADVANCED_SETTINGS", "Open a tool's settings page"));
        ENTRIES.add(entry);
    }

    /** Removes the entry with this key. */
    public static void a(String key) {
        for (a e : ENTRIES)
            if (e.key.equals(key))
                ENTRIES.remove(e);
        if (ENTRIES.isEmpty())
            AtakBroadcast.a().unregisterReceiver(OPEN);
    }
}
