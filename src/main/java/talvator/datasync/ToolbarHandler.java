/*
 * Runs one map selection at a time for the tool whose identifier is TOOL: a(tool, extras) stores
 * the callback intent and multi-select flag and makes the dispatcher's c call with CLICK, and each
 * qualifying event is then answered by broadcasting a copy of that intent with the item's UID as a
 * map-item URI. end clears the callback and makes the matching d call; it runs after the first
 * answer unless multi-select is on, from a(tool), and on dispose.
 */
package talvator.datasync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapEvent;
import com.galdetix.android.maps.MapEventDispatcher;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ai;
import com.galdetix.android.toolbar.ToolManagerBroadcastReceiver;
import com.galdetix.android.toolbar.c;

/**
 * The content select tool: while it runs, each map item the user taps is sent back through the
 * tool's callback intent (extra "uri"); a single select ends the tool
 */
public class ToolbarHandler implements com.galdetix.android.toolbar.d,
        MapEventDispatcher.MapEventDispatchListener {

    private static final String TOOL = "DataSync_ContentSelectTool";
    private static final String CLICK = "item_click";

    private final MapView mapView;
    private Intent callback;
    private boolean multiSelect;

    public ToolbarHandler(MapView mapView, Context context) {
        this.mapView = mapView;
        // Made once for the handler's whole life; dispose makes the matching b call.
        ToolManagerBroadcastReceiver.a().a(this);
    }

    @Override
    public void a(c tool, Bundle extras) {
        if (!TOOL.equals(tool.getIdentifier()))
            return;
        callback = extras.getParcelable("callback");
        multiSelect = extras.getBoolean("multiSelect", false);
        mapView.getMapEventDispatcher().c(CLICK, this);
    }

    @Override
    public void a(c tool) {
        if (TOOL.equals(tool.getIdentifier()))
            end();
    }

    @Override
    public void onMapEvent(MapEvent event) {
        // A null callback means no selection is running, so events arriving after end are dropped;
        // events that are not ai, or whose b() is null, give nothing.
        if (callback == null || !(event instanceof ai) || ((ai) event).b() == null)
            return;
        AtakBroadcast.a().a(new Intent(callback).putExtra("uri",
                "map-item://" + ((ai) event).b().getUID()));
        if (!multiSelect)
            end();
    }

    private void end() {
        callback = null;
        mapView.getMapEventDispatcher().d(CLICK, this);
    }

    public void dispose() {
        end();
        ToolManagerBroadcastReceiver.a().b(this);
    }
}
