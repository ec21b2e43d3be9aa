/*
 * Carries a FeedInvite alongside the CoT event and feed that CotFeedChange takes; the invite is
 * set once and only read back.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.cot.event.CotEvent;

/**
 * CoT notification of an invitation to join a mission
 */
public class InviteNotification extends CotFeedChange {

    private final FeedInvite invite;

    public InviteNotification(CotEvent event, Feed feed, FeedInvite invite) {
        super(event, feed);
        this.invite = invite;
    }

    public FeedInvite getInvite() {
        return invite;
    }
}
