package talvator.datasync;

import com.galdetix.coremap.maps.coords.GeoPoint;

import org.simpleframework.xml.Attribute;

/**
 * XML element holding a latitude / longitude pair
 * Converts the element to a GeoPoint
 */
public class GeoPointElement {
    /**
     * Needed for the XML reader to create the element before filling its attributes.
     */
    public GeoPointElement() {

    }

    @Attribute
    public double lat;
    @Attribute
    public double lon;

    /**
     * Both attributes are in degrees as read; no range check is done.
     */
    public GeoPoint toGeoPoint() {
        return new GeoPoint(lat, lon);
    }

}
