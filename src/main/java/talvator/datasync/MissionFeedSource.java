package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;

import java.util.List;

/**
 * Data source that provides mission feed entries
 */
public interface MissionFeedSource {

    /**
     * Check if this source is enabled
     * @return True if enabled
     */
    boolean isEnabled();

    /**
     * Get the mission feed linked to this source
     * @return Mission feed
     */
    Feed getFeed();

    /**
     * Get full title of the source
     * @return Title
     */
    String getTitle();

    /**
     * Get key of the source
     * @return Key string
     */
    String getKey();

    /**
     * Get description of the source
     * @return Source description
     */
    String getDescription();

    /**
     * Get current list of feed entries
     * @return List of feed entries
     */
    List<TimelineEntry> get();

    /**
     * Check if this source contains an entry
     * @param uid Feed entry UID
     * @return True if found
     */
    boolean contains(String uid);

    /**
     * Check if this source is synced
     * @return True if synced
     */
    boolean isSynced();

}
