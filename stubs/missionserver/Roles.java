// Stand-in for the mission server (not part of the plug-in): mission roles as the API writes them.
package missionserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

final class Roles {

    static final String REMOVED = "REMOVED";

    private Roles() {
    }

    /** A role: {"type": name} */
    static JSONObject json(String role) throws JSONException {
        return new JSONObject().put("type", role);
    }

    /** The name of a role object (its "type", with or without the "MISSION_" prefix) */
    static String name(JSONObject role) {
        return role.optString("type", Missions.SUBSCRIBER).toUpperCase(Locale.US)
                .replace("MISSION_", "");
    }
}
