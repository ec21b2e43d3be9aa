/*
 * Simple XML binding with a required uid attribute and submission stamp element, plus optional
 * details and keywords elements.
 */
package talvator.datasync;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class CreatorInfo {
    @Element(required = true)
    public SubmissionStamp creatorData;
    @Element(required = false)
    public CreatorDetails details;

    @Attribute(required = true)
    public String uid;
    @Element(name = "keywords", required = false)
    public String[] keywords;
}
