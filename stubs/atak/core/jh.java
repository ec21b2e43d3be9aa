// Stand-in for the host map application (not part of the plug-in): reads metadata items of a raster data set.
package atak.core;

import com.galdetix.coremap.maps.coords.GeoPoint;

import org.gdal.gdal.Dataset;

public class jh {

    /** @return the item, or def when the data set lacks it */
    public static String a(Dataset ds, String key, String def) {
        String v = ds != null ? ds.GetMetadataItem(key) : null;
        return v == null || v.trim().isEmpty() ? def : v.trim();
    }

    public static double a(Dataset ds, String key, double def) {
        try {
            String v = a(ds, key, (String) null);
            return v != null ? Double.parseDouble(v) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static float a(Dataset ds, String key, float def) {
        return (float) a(ds, key, (double) def);
    }

    /** @return the location in the GPSLOC item ("lat,lon[,alt]" or space separated), or null */
    public static GeoPoint c(Dataset ds) {
        String v = a(ds, "GPSLOC", (String) null);
        if (v == null)
            return null;
        String[] parts = v.split("[,\\s]+");
        try {
            double lat = Double.parseDouble(parts[0]);
            double lon = Double.parseDouble(parts[1]);
            return parts.length > 2 ? new GeoPoint(lat, lon, Double.parseDouble(parts[2]))
                    : new GeoPoint(lat, lon);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
