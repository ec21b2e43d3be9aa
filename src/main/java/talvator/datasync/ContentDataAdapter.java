/*
 * Type adapter whose read ignores the requested type and always builds a MissionItem from the feed
 * and JSON.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.JSONData;

/**
 * Builds the plug-in's log entries from JSON
 */
public class ContentDataAdapter extends DefaultTypeAdapter {

    @Override
    public Object read(Class<?> type, Feed feed, JSONData json) {
        return new MissionItem(feed, json);
    }
}
