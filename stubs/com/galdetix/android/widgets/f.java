// Stand-in for the host map application (not part of the plug-in): a widget shown for a map item.
package com.galdetix.android.widgets;

public interface f {
}
