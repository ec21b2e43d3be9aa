/*
 * Type adapter that ignores the requested type and the feed argument and always builds a
 * DataSyncFeed from the JSON.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.JSONData;

/**
 * Builds the plug-in's feeds from mission JSON
 */
public class FeedRecordAdapter extends DefaultTypeAdapter {

    @Override
    public Object read(Class<?> type, Feed feed, JSONData json) {
        return new DataSyncFeed(json);
    }
}
