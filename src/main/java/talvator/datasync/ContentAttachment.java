package talvator.datasync;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Mission change content attachment
 */
public class ContentAttachment extends ContentBase {

    // Content UID
    @Attribute(name = "attachmentUid", required = false)
    public String attachmentUid;

    // Local file path
    @Attribute(name = "localPath", required = false)
    public String localPath;

    // Metadata for this attachment
    @Element(name = "Metadata", required = false)
    public CreatorInfo metadata;
}
