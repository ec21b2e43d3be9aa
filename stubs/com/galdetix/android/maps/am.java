// Stand-in for the host map application (not part of the plug-in): the map item type most host calls return.
package com.galdetix.android.maps;

public class am extends MapItem {

    public am(String uid, String type) {
        super(uid, type);
    }
}
