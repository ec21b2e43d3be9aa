// Stand-in for the host map application (not part of the plug-in): a piece of local data the host knows about.
package com.galdetix.android.data;

public interface DataItem {
}
