package talvator.datasync;

import org.simpleframework.xml.Attribute;

/**
 * Optional creator UID and timestamp attributes of a submission
 */
public class SubmissionStamp {

    /**
     * Both attributes may be missing from the XML, leaving the fields null.
     */
    @Attribute(required = false)
    public String creatorUid;

    @Attribute(required = false)
    public String timestamp;
}
