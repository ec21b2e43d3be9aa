// Stand-in for the host map application (not part of the plug-in): the overlay manager, a drop-down listing the overlays' hierarchy lists.
package com.galdetix.android.hierarchy;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import atak.core.fz;

import com.galdetix.android.dropdown.DropDownReceiver;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

public class HierarchyListReceiver extends DropDownReceiver implements
        AdapterView.OnItemClickListener, com.galdetix.android.dropdown.a.b {

    /** List modes, passed as the "hier_mode" extra. */
    public enum a {
        c
    }

    private static final String MANAGE = "com.galdetix.android.maps.MANAGE_HIERARCHY";
    private static final String CLOSE = "com.galdetix.android.maps.CLOSE_HIERARCHY";
    private static final String REFRESH = "com.galdetix.android.maps.REFRESH_HIERARCHY";

    private final MapView mapView;
    private b adapter;
    private List<String> pending;
    private long pendingUntil;
    private boolean opening;

    public HierarchyListReceiver(MapView mapView) {
        super(mapView);
        this.mapView = mapView;
        AtakBroadcast.DocumentedIntentFilter filter = new AtakBroadcast.DocumentedIntentFilter();
        filter.a(MANAGE, "Show the overlay manager, opening the lists on the given path");
        filter.a(CLOSE, "Close the overlay manager");
        filter.a(REFRESH, "Refresh the overlay manager");
        AtakBroadcast.a().registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (CLOSE.equals(action)) {
            closeDropDown();
        } else if (REFRESH.equals(action)) {
            if (adapter != null)
                adapter.i();
        } else if (MANAGE.equals(action)) {
            if (adapter == null)
                show();
            List<String> path = intent.getStringArrayListExtra("list_item_paths");
            if (path != null) {
                adapter.c(null, true);
                pending = new ArrayList<>(path);
                pendingUntil = System.currentTimeMillis() + 10000;
                openPending();
            }
        }
    }

    /** Opens what is left of the path; a list not loaded yet is opened once it loads (10 s). */
    private void openPending() {
        if (opening || pending == null || System.currentTimeMillis() > pendingUntil)
            return;
        opening = true;
        try {
            while (!pending.isEmpty() && open(pending.get(0)))
                pending.remove(0);
        } finally {
            opening = false;
        }
    }

    /** Opens the child list with this uid; false when there is none. */
    private boolean open(String uid) {
        for (int i = 0; i < adapter.getCount(); i++) {
            d item = adapter.getItem(i);
            if (uid.equals(item.getUID()))
                return adapter.c(item, false) != null;
        }
        return false;
    }

    private void show() {
        Context ctx = mapView.getContext();
        adapter = new b(ctx, mapView);
        adapter.b(true);
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView title = new TextView(ctx);
        ListView list = new ListView(ctx);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // The open list's header shows above it; its custom layout, when it has one, replaces it
        final FrameLayout header = new FrameLayout(ctx), custom = new FrameLayout(ctx);
        layout.addView(title);
        layout.addView(header);
        layout.addView(list, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(custom, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        final b shown = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (adapter != shown)
                    return; // a closed list shows nothing
                openPending();
                d current = shown.c(true);
                title.setText(current != null ? current.getTitle() : "Overlay Manager");
                fz open = current instanceof fz ? (fz) current : null;
                View customView = open != null ? open.getCustomLayout() : null;
                put(header, open != null ? open.getHeaderView() : null);
                put(custom, customView);
                list.setVisibility(customView == null ? View.VISIBLE : View.GONE);
            }
        });
        adapter.notifyDataSetChanged();
        showDropDown(layout, 0.5, 1, 1, 0.5, false, this);
    }

    /** Shows the view (or nothing) in the frame. */
    private static void put(FrameLayout frame, View v) {
        if (frame.getChildCount() == 1 && frame.getChildAt(0) == v)
            return;
        frame.removeAllViews();
        if (v != null) {
            if (v.getParent() != null)
                ((ViewGroup) v.getParent()).removeView(v);
            frame.addView(v);
        }
        frame.setVisibility(v != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        pending = null;
        d item = adapter.getItem(position);
        atak.core.fl click = item.getAction(atak.core.fl.class);
        if (click != null && click.b())
            return;
        atak.core.fj goTo = item.getAction(atak.core.fj.class);
        if (item.isChildSupported())
            adapter.c(item, false);
        else if (goTo != null)
            goTo.goTo(false);
    }

    @Override
    public boolean onBackButtonPressed() {
        pending = null;
        if (adapter == null || adapter.c(true) == null)
            return false;
        d current = adapter.c(true);
        if (current instanceof f && ((f) current).c(adapter, true))
            return true;
        adapter.s();
        return true;
    }

    @Override
    public void onDropDownClose() {
        if (adapter != null)
            adapter.close();
        adapter = null;
        pending = null;
    }

    @Override
    public void onDropDownSelectionRemoved() {
    }

    @Override
    public void onDropDownSizeChanged(double width, double height) {
    }

    @Override
    public void onDropDownVisible(boolean visible) {
    }

    @Override
    protected void disposeImpl() {
        closeDropDown();
        AtakBroadcast.a().unregisterReceiver(this);
    }
}
