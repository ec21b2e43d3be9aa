package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;

import java.util.List;

/**
 * Source of a list of feeds.
 */
public interface FeedListSource {
    /**
     * The returned list of feeds from this source.
     */
    public List<Feed> getFeeds();
}
