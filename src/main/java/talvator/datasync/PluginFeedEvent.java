/*
 * Feed change for a CoT event that affects several feeds. The first feed is passed to the parent
 * and the whole list is kept, so the list must not be empty.
 */
package talvator.datasync;

import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.cot.event.CotEvent;

import java.util.List;

public class PluginFeedEvent extends  CotFeedChange {

    protected final am host;
    protected final List<Feed> feeds;

    public PluginFeedEvent(final CotEvent event,
                           final am host,
                           final List<Feed> feeds) {
        super(event, feeds.get(0));
        this.host = host;
        this.feeds = feeds;
    }

    public List<Feed> getFeeds() { return this.feeds; }
    public am getHost() {
        return this.host;
    }
}
