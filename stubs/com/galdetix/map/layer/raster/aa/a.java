// Stand-in for the host map application (not part of the plug-in): a cursor over raster layer descriptions.
package com.galdetix.map.layer.raster.aa;

import com.galdetix.map.layer.raster.e;

import java.util.Iterator;
import java.util.List;

public class a {

    private final Iterator<e> it;
    private e current;

    public a(List<e> layers) {
        it = layers.iterator();
    }

    public boolean moveToNext() {
        current = it.hasNext() ? it.next() : null;
        return current != null;
    }

    public e a() {
        return current;
    }

    public void close() {
    }
}
