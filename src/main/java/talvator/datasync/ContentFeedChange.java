/*
 * Represents a feed change whose name, content UID and icon are all read from the attached
 * contentResource. The three two-argument constructors fill that resource from different sources:
 * a JSON child, change.U() of a FileContent, or the resource of a FeedChangeContent. toJSON writes
 * the resource under the same "contentResource" key that the JSON constructor reads.
 */
package talvator.datasync;

import android.graphics.drawable.Drawable;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.model.json.JSONData;

/**
 * Feed change backed by a content resource
 */
public class ContentFeedChange extends FeedChange {

    public ContentResource contentResource;

    /**
     * Leaves contentResource null, so the caller must assign the public field first. getName,
     * getContentUid, toJSON and getIconDrawable all dereference it.
     */
    public ContentFeedChange(Feed feed) {
        super(feed);
    }

    @Override
    public String getName() {
        return this.contentResource.name;
    }

    @Override
    public String getContentUid() {
        // The resource hash serves as the content UID.
        return this.contentResource.hash;
    }

    @Override
    public JSONData toJSON(boolean b) {
        JSONData data = super.toJSON(b);
        data.set("contentResource", this.contentResource);
        return data;
    }

    @Override
    public Drawable getIconDrawable() {
        return this.contentResource.getIcon();
    }

    @Override
    public ChangeData getContent() {
        ChangeData d = super.getContent();
        // The superclass content takes priority, and Feed.o(this) is consulted only when it is
        // null.
        if (d != null)
            return d;
        else
            return Feed.o(this);
    }

    public ContentFeedChange(Feed feed, JSONData data) {
        super(feed, data);
        this.contentResource = new ContentResource(data.getChild("contentResource"));
    }

    public ContentFeedChange(Feed feed, com.galdetix.android.missionapi.model.json.FileContent change) {
        super(feed, change);
        this.contentResource = change.U();
    }

    public ContentFeedChange(Feed feed, FeedChangeContent change) {
        super(feed, change);
        this.contentResource = new ContentResource(change.contentResource);
    }
}
