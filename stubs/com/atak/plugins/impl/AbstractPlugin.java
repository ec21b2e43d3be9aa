// Stand-in for the host map application (not part of the plug-in): runs a plug-in's tool and map component through the host's lifecycle, on the host's map view.
package com.atak.plugins.impl;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.widgets.AbstractWidgetMapComponent;

import gov.tak.api.plugin.IServiceController;

public abstract class AbstractPlugin {

    private final AbstractPluginTool tool;
    private final AbstractWidgetMapComponent component;
    private final Context pluginContext;

    protected AbstractPlugin(IServiceController serviceController, AbstractPluginTool tool,
            AbstractWidgetMapComponent component) {
        this.tool = tool;
        this.component = component;
        this.pluginContext = serviceController.getService(PluginContextProvider.class)
                .getPluginContext();
    }

    /** Loads the plug-in: creates, starts and resumes its map component. */
    public void onStart() {
        MapView view = MapView.getMapView();
        TalvaTorRegistry.get().setLoaded(pluginContext.getPackageName(), true);
        component.onCreate(pluginContext, new Intent(), view);
        component.onStart(pluginContext, view);
        component.onResume(pluginContext, view);
    }

    public void onPause() {
        component.onPause(pluginContext, MapView.getMapView());
    }

    public void onResume() {
        component.onResume(pluginContext, MapView.getMapView());
    }

    public void onConfigurationChanged(Configuration newConfig) {
        component.onConfigurationChanged(newConfig);
    }

    /** Unloads the plug-in: pauses, stops and destroys its map component and removes its tool. */
    public void onStop() {
        MapView view = MapView.getMapView();
        component.onPause(pluginContext, view);
        component.onStop(pluginContext, view);
        component.onDestroy(pluginContext, view);
        tool.dispose();
        TalvaTorRegistry.get().setLoaded(pluginContext.getPackageName(), false);
    }
}
