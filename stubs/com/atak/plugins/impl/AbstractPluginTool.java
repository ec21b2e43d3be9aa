// Stand-in for the host map application (not part of the plug-in): a plug-in's toolbar button, which sends its intent action (the host toolbar is not here).
package com.atak.plugins.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.galdetix.coremap.log.Log;

public abstract class AbstractPluginTool {

    private final String shortDescription;
    private final Drawable icon;
    private final String action;

    protected AbstractPluginTool(Context context, String shortDescription, String description,
            Drawable icon, String action) {
        this.shortDescription = shortDescription;
        this.icon = icon;
        this.action = action;
    }

    public Drawable getIcon() {
        return icon;
    }

    /** Adds the button to the host toolbar. */
    public void register() {
        Log.d("AbstractPluginTool", "tool \"" + shortDescription + "\" sends " + action);
    }

    public void dispose() {
    }
}
