// Stand-in for the host map application (not part of the plug-in): item-selected listener with nothing to do when nothing is selected.
package com.galdetix.android.util;

import android.widget.AdapterView;

public abstract class ap implements AdapterView.OnItemSelectedListener {

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
