// Stand-in for the host map application (not part of the plug-in): the map component's root widget layout.
package com.galdetix.android.widgets;

public class p extends q {
}
