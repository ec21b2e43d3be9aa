/*
 * Represents a feed change whose content is a log entry, kept in logEntry and used for the
 * change's name, title, content uid and content. Each constructor first hands its inputs to
 * FeedChange and then sets logEntry through Feed.q. The source is a ContentData, whose a_3 is
 * passed as the parent's first argument, or the change JSON's logEntry child, or a
 * FeedChangeContent's logEntry.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.model.json.JSONData;

public class FeedLogChange extends FeedChange {

    public ContentData logEntry;

    public FeedLogChange(ContentData logEntry) {
        super(logEntry.a_3, logEntry);
        this.logEntry = Feed.q(logEntry);
    }

    public FeedLogChange(Feed feed, JSONData data) {
        super(feed, data);
        this.logEntry = Feed.q(feed, data.getChild("logEntry"));
    }

    public FeedLogChange(Feed feed, FeedChangeContent fcc) {
        super(feed, fcc);
        this.logEntry = Feed.q(feed, fcc.logEntry);
    }

    @Override
    public String getName() {
        return this.logEntry.title;
    }

    @Override
    public String getContentUid() {
        return this.logEntry.uid;
    }

    @Override
    public JSONData toJSON(boolean forcellate) {
        JSONData data = super.toJSON(forcellate);
        // Written under logEntry, the same key the JSON constructor reads.
        data.set("logEntry", this.logEntry);
        return data;
    }

    @Override
    public String getTitle() {
        return this.logEntry.title;
    }

    @Override
    public ChangeData getContent() {
        return this.logEntry;
    }

}
