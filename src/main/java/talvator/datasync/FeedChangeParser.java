/*
 * Turns the change elements of a mission CoT event into FeedChange objects. Each MissionChange
 * element is converted to JSON by toJSON and handed to the type adapter registry. The result is
 * never null, and it is empty when any level of the expected structure is missing.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.coremap.cot.event.CotAttribute;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the changes a mission notification carries. The event's "mission" detail holds a
 * "MissionChanges" element whose "MissionChange" children each describe one change: attributes
 * are the change's JSON values and child elements its JSON objects (e.g. "details").
 */
public class FeedChangeParser {

    public static List<FeedChange> parseChanges(Feed feed, CotEvent event) {
        List<FeedChange> ret = new ArrayList<>();
        CotDetail mission = event.findDetail("mission");
        // The nested lookup stops at the first missing level, so an event with no mission detail
        // or no MissionChanges element yields an empty list.
        CotDetail list = mission != null ? mission.getFirstChildByName(0, "MissionChanges")
                : null;
        if (list == null)
            return ret;
        for (CotDetail c : list.getChildrenByName("MissionChange")) {
            FeedChange change = TypeAdapterRegistry.getInstance().read(FeedChange.class, feed,
                    toJSON(c));
            // Changes the registry cannot build come back null and are dropped rather than added.
            if (change != null)
                ret.add(change);
        }
        return ret;
    }

    /**
     * Works recursively: attribute values stay strings and each child becomes a nested object
     * under its element name. For example, <MissionChange creatorUid="u1"><details
     * type="t"/></MissionChange> gives {"creatorUid":"u1","details":{"type":"t"}}. Element text is
     * not copied.
     */
    private static JSONData toJSON(CotDetail d) {
        JSONData json = new JSONData(true);
        for (CotAttribute a : d.getAttributes())
            json.set(a.getName(), a.getValue());
        for (CotDetail child : d.getChildren())
            json.set(child.getElementName(), toJSON(child));
        return json;
    }
}
