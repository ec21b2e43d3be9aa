/*
 * Content record for a URL mapped by Simple XML: name and uid are required attributes and tool is
 * optional; urlData is a required element, while urlView and notes are optional.
 */
package talvator.datasync;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class UrlResource extends ContentBase {
    @Attribute(required = true)
    public String name;
    @Attribute(required = false)
    public String tool;
    @Attribute(required = true)
    public String uid;
    @Element(required = true)
    public String urlData;
    @Element(required = false)
    public String urlView;
    @Element(required = false)
    public String notes;
}
