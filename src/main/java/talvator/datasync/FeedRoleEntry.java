/*
 * Adds a mission role, fixed at construction, to a feed change built from a CoT event and its
 * feed.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.cot.event.CotEvent;

public class FeedRoleEntry extends CotFeedChange {

    protected final MissionRole role;

    /**
     * @noinspection unused
     */
    public FeedRoleEntry(CotEvent evt, Feed feed, MissionRole role) {
        super(evt, feed);
        this.role = role;
    }

    public MissionRole getRole() {
        return role;
    }
}
