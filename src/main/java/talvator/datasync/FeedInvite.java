/*
 * Holds a mission invitation built bare, from a JSON object in the server's list, or from a CoT
 * mission detail. Both richer constructors go through the bare one, then fill role, message and
 * group, leaving null for whatever is missing. Only the server URL is final.
 */
package talvator.datasync;

import com.galdetix.coremap.cot.event.CotDetail;

import org.json.JSONObject;

/**
 * An invitation to join a mission: the server, the mission, the role offered, and an optional
 * message and group.
 */
public class FeedInvite {

    public final String serverUrl;
    public String missionName, message, group;
    public MissionRole role;

    /** An invitation naming only the mission */
    public FeedInvite(String serverUrl, String missionName) {
        this.serverUrl = serverUrl;
        this.missionName = missionName;
    }

    /** An invitation from the server's list: name, and optionally role, message and group */
    public FeedInvite(String serverUrl, JSONObject json) {
        // "missionName" wins over "name"; with neither, the mission name is null.
        this(serverUrl, json.optString("missionName", json.optString("name", null)));
        JSONObject r = json.optJSONObject("role");
        // A "role" that is missing or is not a JSON object leaves the role null.
        role = r != null ? MissionRole.fromJSON(r) : null;
        message = json.optString("message", null);
        group = json.optString("group", null);
    }

    /** An invitation received as the mission detail of a CoT notification */
    public FeedInvite(String serverUrl, CotDetail mission) {
        this(serverUrl, mission.getAttribute("name"));
        // Only the first "role" child is read.
        CotDetail r = mission.getFirstChildByName(0, "role");
        role = r != null ? MissionRole.fromCotDetail(r) : null;
        message = mission.getAttribute("message");
        group = mission.getAttribute("group");
    }
}
