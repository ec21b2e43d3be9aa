/*
 * Pairs a CoT event with the feed it belongs to. The event's type string is read once in the
 * constructor and kept, so getType() does not go back to the event. Nothing is reassigned after
 * construction. The public constants are type strings that share a common dash-separated prefix.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.cot.event.CotEvent;

public class CotFeedChange {

    /**
     * Each longer constant extends a shorter one with a suffix, so TYPE_CHANGE_CONTENT_CREATE
     * starts with TYPE_CHANGE_CONTENT, which starts with TYPE_CHANGE.
     */
    public static final String TYPE_CHANGE = "t-x-m-c";
    public static final String TYPE_CHANGE_ENTITY = "t-x-m-c-e";
    public static final String TYPE_CHANGE_LOCATION = "t-x-m-c-l";
    public static final String TYPE_CHANGE_CONTENT = "t-x-m-c-k";
    public static final String TYPE_CHANGE_CONTENT_CREATE = "t-x-m-c-k-c";
    public static final String TYPE_CHANGE_CONTENT_UPDATE = "t-x-m-c-k-u";
    public static final String TYPE_CHANGE_MISSION = "t-x-m-c-m";
    public static final String TYPE_NOTIFICATION = "t-x-m-n";
    public static final String TYPE_DELETE = "t-x-m-d";
    public static final String TYPE_INVITE = "t-x-m-i";
    public static final String TYPE_ROLE = "t-x-m-r";

    protected final CotEvent event;
    protected final Feed feed;
    protected final String type;

    public CotFeedChange(CotEvent event, Feed feed) {
        // The event must be non-null here or this throws NullPointerException, while feed is
        // stored unchecked and may be null.
        this.type = event.getType();
        this.event = event;
        this.feed = feed;
    }

    public CotEvent getEvent() {
        return event;
    }

    public Feed getFeed() {
        return feed;
    }

    public String getType() {
        return type;
    }
}
