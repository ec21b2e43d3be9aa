/*
 * Mission entry as ContentData whose constructors all forward to the parent; it differs only in
 * how removability is decided.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.JSONData;

/**
 * Mission ContentData
 */
class MissionItem extends ContentData {

    MissionItem(final Feed feed) {
        super(feed);
    }

    MissionItem(final Feed feed, final JSONData data) {
        super(feed, data);
    }

    MissionItem(final Feed feed, final ContentRecord data) {
        super(feed, data);
    }

    MissionItem(final ContentData copy) {
        super(copy);
    }

    /**
     * Removable only while OfflinePublisher holds a pending request for this item under its a_3
     * value.
     */
    @Override
    public boolean isRemovable() {

        // allow changes to be removed if in outbox
        return OfflinePublisher.getInstance().hasPendingRequest(((ChangeData) this).a_3, this);
    }

}
