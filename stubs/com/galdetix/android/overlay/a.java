// Stand-in for the host map application (not part of the plug-in): base of a map overlay.
package com.galdetix.android.overlay;

public abstract class a implements c {
}
