// Stand-in for the host map application (not part of the plug-in): host service giving a plug-in its own context.
package com.atak.plugins.impl;

import android.content.Context;

public interface PluginContextProvider {

    Context getPluginContext();
}
