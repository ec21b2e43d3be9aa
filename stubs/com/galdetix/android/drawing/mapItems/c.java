// Stand-in for the host map application (not part of the plug-in): a drawn shape with a stroke.
package com.galdetix.android.drawing.mapItems;

import com.galdetix.android.maps.be;

public class c extends be {

    public c(String uid, String type) {
        super(uid, type);
    }

    public int getStrokeColor() {
        return getMetaInteger("strokeColor", -1);
    }
}
