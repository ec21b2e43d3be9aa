/*
 * Chooses the concrete class for JSON read through the type adapter registry. The order of the key
 * checks decides the result when several keys are present, and types it does not handle fall back
 * to DefaultTypeAdapter.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.model.json.FileContent;
import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.android.missionapi.model.json.MapItemContent;

/**
 * Builds feed contents and changes from JSON, picking the class from the keys present: a change
 * with "logEntry", "externalData", "contentResource" or "contentUid"/"details" gets the matching
 * change class; content with "hash" or "size" is a file, with "urlData", "urlView" or "tool"
 * external data, with "content" or "types" a log entry, anything else a map item.
 */
public class FeedEntryAdapter extends DefaultTypeAdapter {

    @Override
    public Object read(Class<?> type, Feed feed, JSONData json) throws Exception {
        // Covers FeedChange and all its subclasses. For example, a change with both "logEntry" and
        // "contentResource" becomes a FeedLogChange, because that check runs first.
        if (FeedChange.class.isAssignableFrom(type)) {
            if (json.x("logEntry"))
                return new FeedLogChange(feed, json);
            if (json.x("externalData"))
                return new ExternalDataFeedChange(feed, json);
            if (json.x("contentResource"))
                return new ContentFeedChange(feed, json);
            if (json.x("contentUid") || json.x("details"))
                return new AddContentChange(feed, json);
            // With none of the keys, only a request for plain FeedChange is built here; a request
            // for a subclass goes to the default adapter.
            return type == FeedChange.class ? new FeedChange(feed, json)
                    : super.read(type, feed, json);
        }
        // Java's && binds tighter than ||, so any FileContent type always gets a FeedFile, while
        // ChangeData needs "hash" or "size" to become one.
        if (FileContent.class.isAssignableFrom(type) || type == ChangeData.class
                && (json.x("hash") || json.x("size")))
            return new FeedFile(feed, json);
        if (type == ChangeData.class) {
            if (json.x("urlData") || json.x("urlView") || json.x("tool"))
                return new ExternalDataItem(feed, json);
            if (json.x("content") || json.x("types"))
                return new MissionItem(feed, json);
            // ChangeData with none of the keys is read as map item content.
            return new MapItemContent(feed, json);
        }
        return super.read(type, feed, json);
    }
}
