// Stand-in for the host map application (not part of the plug-in): a receiver that shows its view as a drop-down over the map view.
package com.galdetix.android.dropdown;

import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.galdetix.android.maps.MapView;

public abstract class DropDownReceiver extends BroadcastReceiver {

    private final MapView mapView;
    private View view;
    private a.b listener;
    private boolean hidden;
    private boolean retain;

    protected DropDownReceiver(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Shows the view as this receiver's drop-down, sized as fractions of the map view, replacing
     * what it showed before.
     */
    public void showDropDown(View v, double landscapeWidth, double landscapeHeight,
            double portraitWidth, double portraitHeight, boolean ignoreBackButton,
            a.b stateListener) {
        if (view != null && view != v)
            closeDropDown();
        if (v.getParent() instanceof ViewGroup && v.getParent() != mapView)
            ((ViewGroup) v.getParent()).removeView(v);
        if (v.getParent() == null)
            mapView.addView(v, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        view = v;
        listener = stateListener;
        hidden = false;
        v.setVisibility(View.VISIBLE);
        DropDownManager.a().a(this);
        if (listener != null) {
            listener.onDropDownSizeChanged(portraitWidth, portraitHeight);
            listener.onDropDownVisible(true);
        }
    }

    public void closeDropDown() {
        if (view == null)
            return;
        View v = view;
        a.b l = listener;
        view = null;
        listener = null;
        DropDownManager.a().b(this);
        mapView.removeView(v);
        if (l != null) {
            if (!hidden)
                l.onDropDownVisible(false);
            l.onDropDownClose();
        }
        hidden = false;
    }

    /** Hides or shows again the open drop-down without closing it. */
    void setHidden(boolean hide) {
        if (view == null || hidden == hide)
            return;
        hidden = hide;
        view.setVisibility(hide ? View.GONE : View.VISIBLE);
        if (listener != null)
            listener.onDropDownVisible(!hide);
    }

    public boolean isVisible() {
        return view != null && !hidden;
    }

    public boolean isClosed() {
        return view == null;
    }

    public void setRetain(boolean retain) {
        this.retain = retain;
    }

    public boolean onBackButtonPressed() {
        return false;
    }

    public void updateConfiguration(Configuration newConfig) {
    }

    public final void dispose() {
        disposeImpl();
    }

    protected abstract void disposeImpl();
}
