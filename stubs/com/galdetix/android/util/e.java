// Stand-in for the host map application (not part of the plug-in): text watcher that only needs afterTextChanged.
package com.galdetix.android.util;

import android.text.TextWatcher;

public abstract class e implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
