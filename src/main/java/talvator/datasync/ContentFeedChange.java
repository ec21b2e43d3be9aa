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

    public ContentFeedChange(Feed feed) {
        super(feed);
    }

    /**
     * Name, submitter and icon all read contentResource, so it must be set before these are
     * called.
     */
    @Override
    public String A() {
        return this.contentResource.name;
    }

    @Override
    public String B() {
        return this.contentResource.submitter;
    }

    @Override
    public JSONData a(boolean b) {
        JSONData data = super.a(b);
        // Adds the content resource to the parent's JSON under "contentResource", the key the JSON
        // constructor reads back.
        data.D("contentResource", this.contentResource);
        return data;
    }

    @Override
    public Drawable i() {
        return this.contentResource.getIcon();
    }

    @Override
    public ChangeData z() {
        ChangeData d = super.z();
        // Falls back to Feed.o(this) when the parent gives no change data.
        if (d != null)
            return d;
        else
            return Feed.o(this);
    }

    public ContentFeedChange(Feed feed, JSONData data) {
        super(feed, data);
        this.contentResource = new ContentResource(data.s("contentResource"));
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
