/*
 * Simple XML attribute flags for published, locally stored and unread content; only unread may be
 * absent, defaulting to false.
 */
package talvator.datasync;

import org.simpleframework.xml.Attribute;

public class ContentBase {
    @Attribute(name = "published", required = true)
    public boolean published;

    @Attribute(name = "storedLocally", required = true)
    public boolean storedLocally;

    @Attribute(name = "unread", required = false)
    public boolean unread = false;
}
