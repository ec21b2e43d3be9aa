/*
 * Hooks the data sync plugin into the host by giving AbstractPlugin a new tool and a new map
 * component.
 */
package com.galdetix.android.datasync.plugin;

import com.atak.plugins.impl.AbstractPlugin;
import com.atak.plugins.impl.PluginContextProvider;
import com.galdetix.android.datasync.DataSyncMapComponent;

import gov.tak.api.plugin.IServiceController;

public class DataSyncLifecycle extends AbstractPlugin {

    private static final String LOG_TAG = "DataSyncLifecycle";

    public DataSyncLifecycle(IServiceController serviceController) {
        // The tool is built with the plugin's own Context, fetched from the controller's
        // PluginContextProvider service before super runs.
        super(serviceController,
                new DataSyncTool(((PluginContextProvider)serviceController.getService(PluginContextProvider.class))
                        .getPluginContext()),
                new DataSyncMapComponent());
    }
}
