// Stand-in for the host map application (not part of the plug-in): the map view, holding its groups, overlays and event dispatcher.
package com.galdetix.android.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galdetix.android.hierarchy.HierarchyListReceiver;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.widgets.y;
import com.galdetix.coremap.maps.coords.GeoBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MapView extends ViewGroup {

    /** Handles the map's date line wrapping; continuous scroll is off, so nothing unwraps. */
    public static final class IDLHelper {
        public double getUnwrap(GeoBounds bounds) {
            return 0d;
        }
    }

    /** Map touch handling; the stand-in has no touch gestures to suspend. */
    public static final class TouchController {
        public void a() {
        }

        public void b() {
        }
    }

    private static MapView instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MapEventDispatcher dispatcher = new MapEventDispatcher();
    private final ao overlayManager = new ao();
    private final ak rootGroup = new ak(this, "Root", null);
    private final Map<String, Object> components = new HashMap<>();
    private final List<View.OnKeyListener> keyListeners = new ArrayList<>();
    private final IDLHelper idlHelper = new IDLHelper();
    private final TouchController touchController = new TouchController();
    private ar selfMarker;
    private final HierarchyListReceiver hierarchyReceiver;

    public MapView(Context context) {
        super(context);
        components.put("rootLayoutWidget", new y());
        // The host keeps one map view: a new one takes the place of the last
        if (instance != null)
            AtakBroadcast.a().unregisterReceiver(instance.hierarchyReceiver);
        instance = this;
        hierarchyReceiver = new HierarchyListReceiver(this);
    }

    public static MapView getMapView() {
        return instance;
    }

    /** @return this device's uid, kept in the preferences */
    public static synchronized String getDeviceUid() {
        android.content.SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(instance.getContext());
        String uid = prefs.getString("bestDeviceUID", null);
        if (uid == null) {
            uid = "ANDROID-" + UUID.randomUUID();
            prefs.edit().putString("bestDeviceUID", uid).apply();
        }
        return uid;
    }

    public String getDeviceCallsign() {
        return PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString("locationCallsign", "SELF");
    }

    public synchronized ar getSelfMarker() {
        if (selfMarker == null) {
            selfMarker = new ar(getDeviceUid(), "a-f-G-U-C");
            selfMarker.setTitle(getDeviceCallsign());
        }
        return selfMarker;
    }

    public MapEventDispatcher getMapEventDispatcher() {
        return dispatcher;
    }

    public ao getMapOverlayManager() {
        return overlayManager;
    }

    public ak getRootGroup() {
        return rootGroup;
    }

    public MapItem findMapItem(String uid) {
        return rootGroup.b(uid);
    }

    /** Finds an item anywhere on the map by uid. */
    public am a(String uid) {
        return rootGroup.b(uid);
    }

    /** @return a map component named by the host, such as "rootLayoutWidget" */
    public Object b(String name) {
        return components.get(name);
    }

    /** Runs the task once the map is active. */
    public void b(Runnable r) {
        post(r);
    }

    public void a(View.OnKeyListener l) {
        synchronized (keyListeners) {
            if (!keyListeners.contains(l))
                keyListeners.add(l);
        }
    }

    public void b(View.OnKeyListener l) {
        synchronized (keyListeners) {
            keyListeners.remove(l);
        }
    }

    /** Runs on the main thread, attached to a window or not. */
    @Override
    public boolean post(Runnable r) {
        return handler.post(r);
    }

    @Override
    public boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        List<View.OnKeyListener> list;
        synchronized (keyListeners) {
            list = new ArrayList<>(keyListeners);
        }
        for (View.OnKeyListener l : list)
            if (l.onKey(this, event.getKeyCode(), event))
                return true;
        return super.dispatchKeyEvent(event);
    }

    public boolean isContinuousScrollEnabled() {
        return false;
    }

    public IDLHelper getIDLHelper() {
        return idlHelper;
    }

    public TouchController getMapTouchController() {
        return touchController;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        measureChildren(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).layout(0, 0, r - l, b - t);
    }
}
