// Stand-in for the host map application (not part of the plug-in): a popup layout widget.
package com.galdetix.android.widgets;

public class aa extends q {

    public aa(int width, int height, int orientation) {
        a(width, height);
    }
}
