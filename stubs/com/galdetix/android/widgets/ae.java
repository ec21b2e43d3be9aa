// Stand-in for the host map application (not part of the plug-in): a text widget.
package com.galdetix.android.widgets;

import com.galdetix.android.maps.MapTextFormat;

public class ae extends s {

    private String text;

    public ae(String text, int size) {
        this.text = text;
    }

    public ae(String text, MapTextFormat format, boolean background) {
        this.text = text;
    }

    /** Sets the text. */
    public void b(String text) {
        this.text = text;
    }

    /** Sets the text color. */
    public void a(int color) {
    }

    /** Sets the background color. */
    public void c(int color) {
    }
}
