// Stand-in for the host map application (not part of the plug-in): a drawing made of several lines.
package com.galdetix.android.maps;

import com.galdetix.android.drawing.mapItems.c;

import java.util.ArrayList;
import java.util.List;

public class av extends am {

    private final List<c> lines = new ArrayList<>();

    public av(MapView view, ak group, String uid) {
        super(uid, "u-d-f-m");
        this.group = group;
    }

    public List<c> c() {
        return lines;
    }
}
