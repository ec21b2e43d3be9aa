// Stand-in for the host map application (not part of the plug-in): base of the host's and plug-ins' settings screens.
package com.galdetix.android.preference;

import android.content.Context;
import android.preference.PreferenceFragment;

public class AtakPreferenceFragment extends PreferenceFragment {

    /** Current screen orientation, a Configuration.ORIENTATION_* value. */
    public static int c(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
