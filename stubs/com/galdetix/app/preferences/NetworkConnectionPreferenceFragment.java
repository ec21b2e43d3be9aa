// Stand-in for the host map application (not part of the plug-in): the host's network connection settings page.
package com.galdetix.app.preferences;

import android.preference.PreferenceFragment;

public class NetworkConnectionPreferenceFragment extends PreferenceFragment {
}
