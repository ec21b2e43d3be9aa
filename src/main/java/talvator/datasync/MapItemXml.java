/*
 * Simple XML mapping of a map item, in which every attribute, the location and the attachments are
 * optional.
 */
package talvator.datasync;

import com.galdetix.coremap.maps.coords.GeoPoint;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class MapItemXml {

    @Attribute(required = false)
    public String type, name, title,
            callsign, iconsetPath, category;

    @Attribute(required = false)
    public Integer color;

    @Element(required = false)
    public GeoPointElement location;

    /**
     * The list is inline, so each string is its own attachment element directly under the item.
     */
    @ElementList(entry = "attachment", required = false, inline = true)
    public List<String> attachments;

    /**
     * Returns null when the XML had no location element.
     */
    public GeoPoint getPoint() {
        return location != null ? location.toGeoPoint() : null;
    }
}
