/*
 * Settings screen built from the plug-in's preference XML, with a title taken from the plug-in
 * context.
 */
package talvator.datasync;

import android.content.Context;
import android.os.Bundle;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.preference.AtakPreferenceFragment;

/**
 * The plug-in's settings screen in the host's tool settings, over the keys
 * {@link DataSyncPreferences} reads.
 */
public class DataSyncPreferenceFragment extends AtakPreferenceFragment {

    /**
     * The title string comes from the plug-in's own resources, so it is read through this context.
     */
    private final Context pluginContext;

    public DataSyncPreferenceFragment(Context pluginContext) {
        this.pluginContext = pluginContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.datasync_preferences);
        getPreferenceScreen().setTitle(
                pluginContext.getString(R.string.datasync_prefs));
    }
}
