/*
 * Feed change for a CoT event that also carries a task object and optional extra change data.
 */
package talvator.datasync;

import atak.core.fb;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.cot.event.CotEvent;

public class FeedEventTask extends CotFeedChange {

    protected final fb task;
    protected final ChangeData extra;

    public FeedEventTask(CotEvent cot, Feed feed, ChangeData extra, fb task) {
        super(cot, feed);
        this.task = task;
        this.extra = extra;
    }

    /**
     * Leaves extra null, so callers of getExtra must allow for a missing value.
     */
    public FeedEventTask(CotEvent cot, Feed feed, fb task) {
        super(cot, feed);
        this.task = task;
        this.extra = null;
    }

    public ChangeData getExtra() {
        return this.extra;
    }

    public fb getTask() {
        return this.task;
    }
}
