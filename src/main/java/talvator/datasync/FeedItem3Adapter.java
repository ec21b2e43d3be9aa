/*
 * Type adapter that ignores the requested type and always builds an ExternalDataItem from the feed
 * and the JSON.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.JSONData;

/**
 * Builds external data items from JSON
 */
public class FeedItem3Adapter extends DefaultTypeAdapter {

    @Override
    public Object read(Class<?> type, Feed feed, JSONData json) {
        return new ExternalDataItem(feed, json);
    }
}
