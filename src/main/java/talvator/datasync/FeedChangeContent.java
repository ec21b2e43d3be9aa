/*
 * Plain mutable holder for the fields of one change record; callers read and set its public fields
 * directly, with no accessors or checks.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.model.json.JSONData;

/**
 * The parts of a change record: what was done, by whom and when, and the JSON of the content it
 * refers to (only the part matching the kind of change is set).
 */
public class FeedChangeContent {

    public FeedChange.ChangeType type;
    public String timestamp, creatorUid, contentUid;
    public JSONData details, contentResource, externalData, logEntry;
}
