// Stand-in for the host map application (not part of the plug-in): inflates a plug-in's layouts with the plug-in's context.
package com.atak.plugins.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public final class PluginLayoutInflater {

    private PluginLayoutInflater() {
    }

    public static View inflate(Context pluginContext, int layoutId) {
        return LayoutInflater.from(pluginContext).inflate(layoutId, null);
    }
}
