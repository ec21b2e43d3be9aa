/*
 * Reverse-geocodes points on a single low-priority background thread and caches each non-empty
 * result under the point's latitude and longitude rounded to five decimals. A cache hit calls back
 * at once on the caller's thread; a miss calls back later on the worker thread, and not at all
 * when the lookup returns no addresses. formatAddress builds a city, state, postal code and
 * country line.
 */
package talvator.datasync;

import android.location.Address;
import android.util.Pair;

import atak.core.st;
import atak.core.su;

import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.locale.LocaleUtil;
import com.galdetix.coremap.maps.coords.GeoPoint;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Performs reverse-geocoding of points, caching the results
 */
public class ReverseGeocoder {

    /**
     * Five decimal places set the cache granularity: latitudes 12.3456712 and 12.3456749 both
     * format to 12.34567, so the two points share one entry.
     */
    private static final DecimalFormat COORD_FORMAT = LocaleUtil.getDecimalFormat("##0.00000");
    private static final Map<String, Pair<Address, String>> CACHE = new HashMap<>();
    /**
     * One thread means lookups run one at a time, in the order they were submitted.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(
            new LowPriorityThreadFactory("ds-geocoder"));

    public interface Callback {
        void onResult(Address address, String addressStr);
    }

    /**
     * Format an address into a readable string
     * @param address Address object
     * @return Readable address string
     */
    public static String formatAddress(Address address) {
        // Example: Springfield, IL, 62701, United States gives "Springfield, IL 62701, United
        // States"; the postal code appears only after a state, and all-empty fields give an empty
        // string.
        String city = address.getLocality();
        String state = address.getAdminArea();
        String postal = address.getPostalCode();
        String country = address.getCountryName();
        if (FileSystemUtils.isEmpty(city))
            city = "";
        if (!FileSystemUtils.isEmpty(state)) {
            if (!city.isEmpty())
                city += ", ";
            city += state;
            if (!FileSystemUtils.isEmpty(postal))
                city += " " + postal;
        }
        if (!FileSystemUtils.isEmpty(country)) {
            if (!city.isEmpty())
                city += ", ";
            city += country;
        }
        return city;
    }

    private static String cacheKey(GeoPoint point) {
        NumberFormat fmt = COORD_FORMAT;
        return fmt.format(point.getLatitude()) + "|"
                + fmt.format(point.getLongitude());
    }

    /**
     * Reverse-geocode a point
     * @param point GeoPoint
     * @param cb Callback
     */
    public static void reverseGeocode(final GeoPoint point, final Callback cb) {

        if (point == null || cb == null)
            return;

        // Check for cached result
        String key = cacheKey(point);
        Pair<Address, String> result;
        synchronized (CACHE) {
            result = CACHE.get(key);
        }
        // A hit answers synchronously, before reverseGeocode returns.
        if (result != null) {
            cb.onResult(result.first, result.second);
            return;
        }

        // Fetch address from geocoder on background thread
        EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {

                // Fetch address
                List<Address> list = su.a(DataSyncUtils.getAppContext()).a()
                        .a(point);

                // Read address
                if (!list.isEmpty()) {
                    // Only the first returned address is used.
                    Address address = list.get(0);
                    String addressStr = st.a(address);

                    // Cache result
                    if (address != null && !FileSystemUtils.isEmpty(addressStr)) {
                        synchronized (CACHE) {
                            CACHE.put(cacheKey(point),
                                    new Pair<>(address, addressStr));
                        }
                    }

                    cb.onResult(address, addressStr);
                }
            }
        });
    }
}
