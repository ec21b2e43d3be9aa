// Stand-in for the host map application (not part of the plug-in): a marker.
package com.galdetix.android.maps;

public class ar extends ay {

    public ar(String uid, String type) {
        super(uid, type);
    }
}
