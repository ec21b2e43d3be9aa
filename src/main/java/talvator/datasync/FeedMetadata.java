/*
 * Simple XML mapping that adds to ContentBase an optional inline list of contentHashes entries and
 * an optional Metadata element.
 */
package talvator.datasync;

import java.util.Set;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class FeedMetadata extends ContentBase {

    @ElementList(inline = true, entry = "contentHashes", required = false)
    public Set<String> contentHashes;

    @Element(name = "Metadata", required = false)
    public CreatorInfo _metadata;
}
