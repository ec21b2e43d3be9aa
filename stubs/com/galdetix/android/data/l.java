// Stand-in for the host map application (not part of the plug-in): a source of content that can be added to a tool.
package com.galdetix.android.data;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import java.util.List;

public interface l {

    /** Receives the content chosen from a source. */
    interface a {
        void a(l source, List<String> uris);
    }

    boolean isSupported(String tool);

    Drawable getIcon();

    String getName();

    void addContent(String tool, Bundle args, a callback);
}
