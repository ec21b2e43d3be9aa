// Stand-in for the host map application (not part of the plug-in): the screen managing installed apps and plug-ins.
package com.galdetix.android.update;

import android.app.Activity;

public class AppMgmtActivity extends Activity {
}
