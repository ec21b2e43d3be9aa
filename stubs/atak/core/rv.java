// Stand-in for the host map application (not part of the plug-in): base of capture post-processors that
// draw map items onto a captured image; holds the drawing state subclasses use.
package atak.core;

import android.graphics.Canvas;
import android.os.Bundle;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.coremap.maps.coords.GeoBounds;

import java.util.Comparator;

public class rv {

    /** Drawing order of items: by UID */
    public static final Comparator<am> L = new Comparator<am>() {
        @Override
        public int compare(am lhs, am rhs) {
            String l = lhs.getUID(), r = rhs.getUID();
            return l == null ? (r == null ? 0 : -1) : r == null ? 1 : l.compareTo(r);
        }
    };

    protected final MapView t;
    protected final rt settings;
    /** Area captured */
    protected final GeoBounds x;
    /** Item limit */
    protected int R = 100;
    /** Canvas being drawn on */
    protected Canvas h;
    /** Resolution scale */
    protected float f = 1f;
    /** Point size, label size, text size and stroke width */
    protected float m, n, p, q;
    /** Scale from capture to output pixels */
    protected float B = 1f;

    public rv(MapView mapView, rn drawer, rt settings) {
        this.t = mapView;
        this.settings = settings;
        this.x = settings.a != null ? GeoBounds.createFromPoints(settings.a) : null;
        o();
    }

    /** @return a size scaled to the output resolution */
    public float a(float v) {
        return v * f * B;
    }

    /** Reset the drawing state before an item is drawn */
    public void o() {
        q = a(1f);
    }

    /** @return what was captured: the area and the zoom level */
    public Bundle p() {
        Bundle b = new Bundle();
        if (x != null) {
            b.putDouble("north", x.getNorth());
            b.putDouble("south", x.getSouth());
            b.putDouble("east", x.getEast());
            b.putDouble("west", x.getWest());
        }
        b.putInt("level", settings.c);
        return b;
    }
}
