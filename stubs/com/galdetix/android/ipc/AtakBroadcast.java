// Stand-in for the host map application (not part of the plug-in): the in-process broadcaster delivering intents to the receivers registered for their action.
package com.galdetix.android.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.galdetix.android.maps.MapView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AtakBroadcast {

    /** An intent filter whose actions carry a description. */
    public static class DocumentedIntentFilter extends IntentFilter {

        public DocumentedIntentFilter() {
        }

        public DocumentedIntentFilter(String action) {
            super(action);
        }

        public DocumentedIntentFilter(String action, String description) {
            super(action);
        }

        public void a(String action, String description) {
            addAction(action);
        }

        public void addAction(String action, String description) {
            addAction(action);
        }
    }

    private static final AtakBroadcast INSTANCE = new AtakBroadcast();

    private final Map<BroadcastReceiver, List<IntentFilter>> receivers = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static AtakBroadcast a() {
        return INSTANCE;
    }

    public static AtakBroadcast getInstance() {
        return INSTANCE;
    }

    public void registerReceiver(BroadcastReceiver r, DocumentedIntentFilter filter) {
        synchronized (receivers) {
            List<IntentFilter> filters = receivers.get(r);
            if (filters == null)
                receivers.put(r, filters = new ArrayList<>());
            filters.add(filter);
        }
    }

    public void a(BroadcastReceiver r, DocumentedIntentFilter filter) {
        registerReceiver(r, filter);
    }

    public void unregisterReceiver(BroadcastReceiver r) {
        synchronized (receivers) {
            receivers.remove(r);
        }
    }

    public void a(BroadcastReceiver r) {
        unregisterReceiver(r);
    }

    /** Delivers the intent on the main thread to each receiver registered for its action. */
    public void sendBroadcast(final Intent intent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(intent);
            }
        });
    }

    public void a(Intent intent) {
        sendBroadcast(intent);
    }

    public void a(ArrayList<Intent> intents) {
        for (Intent i : intents)
            sendBroadcast(i);
    }

    private void deliver(Intent intent) {
        List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (receivers) {
            for (Map.Entry<BroadcastReceiver, List<IntentFilter>> e : receivers.entrySet())
                for (IntentFilter f : e.getValue())
                    if (f.hasAction(intent.getAction())) {
                        targets.add(e.getKey());
                        break;
                    }
        }
        MapView view = MapView.getMapView();
        Context context = view != null ? view.getContext() : null;
        for (BroadcastReceiver r : targets) {
            boolean registered;
            synchronized (receivers) {
                registered = receivers.containsKey(r);
            }
            if (registered)
                r.onReceive(context, intent);
        }
    }
}
