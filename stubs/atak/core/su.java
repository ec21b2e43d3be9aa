// Stand-in for the host map application (not part of the plug-in): reverse geocoder (Android's Geocoder).
package atak.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.galdetix.coremap.maps.coords.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class su {

    private final Context context;

    private su(Context context) {
        this.context = context;
    }

    public static su a(Context context) {
        return new su(context);
    }

    /** @return the active geocoder */
    public su a() {
        return this;
    }

    /** @return addresses at the point; empty when none is known */
    public List<Address> a(GeoPoint point) {
        try {
            List<Address> r = new Geocoder(context).getFromLocation(
                    point.getLatitude(), point.getLongitude(), 1);
            if (r != null)
                return r;
        } catch (Exception ignore) {
        }
        return new ArrayList<>();
    }
}
