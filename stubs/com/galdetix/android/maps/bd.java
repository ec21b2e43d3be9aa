// Stand-in for the host map application (not part of the plug-in): a field-of-view marker.
package com.galdetix.android.maps;

public class bd extends ay {

    public bd(String uid) {
        super(uid, "b-m-p-s-p-fov");
    }

    /** Sets the drawn cone (azimuth, field of view, range); only the renderer reads it. */
    public void a(float azimuth, float fov, float range) {
    }
}
