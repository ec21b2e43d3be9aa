// Stand-in for the host map application (not part of the plug-in): text field for hashtags.
package com.galdetix.android.hashtags.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class HashtagEditText extends EditText {

    public HashtagEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether plain words may stand between the hashtags; the stand-in takes any text. */
    public void setMixedInput(boolean mixed) {
    }
}
