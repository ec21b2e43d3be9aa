package talvator.datasync;

import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Wrapper around list of subscribers for a Mission and their roles
 */
public class MissionSubscribers {

    private final Map<String, MissionRole> roles = new HashMap<>();

    /**
     * Construct the subscriber list from the server response
     * @param root Root JSON object
     */
    public MissionSubscribers(JSONData root) {
        for (JSONData sub : root.getChild("data")) {
            MissionRole role = MissionRole.SUBSCRIBER;
            String uid = null;
            // Object entries supply a clientUid and an optional role; any other entry is read
            // directly as the UID and keeps the SUBSCRIBER default.
            if (sub.z()) {
                JSONData cid = sub;
                uid = (String) cid.get("clientUid");
                if (cid.x("role")) {
                    JSONObject jsonRole = (JSONObject) cid.get("role");
                    role = MissionRole.fromJSON(jsonRole);
                }
            } else {
                uid = sub.j();
            }
            // Entries with no UID are dropped, and a UID that repeats keeps the role from its last
            // entry.
            if (!FileSystemUtils.isEmpty(uid))
                roles.put(uid, role);
        }
    }

    /**
     * Query the role of a specific subscriber, may return null if this subscriber doesn't exist
     * @param uid Subscriber client UID
     * @return Subscriber role
     */
    public MissionRole getRole(String uid) {
        return roles.get(uid);
    }

    /**
     * Get a list of all subscriber UIDs
     * @return List of client UIDs
     */
    public List<String> getClientUids() {
        // This returns a fresh copy, so callers can change the list without touching the stored
        // roles.
        return new ArrayList<>(roles.keySet());
    }

    /**
     * Get whether there are any subscribers
     * @return True if subscriber count is greater than 0
     */
    public boolean hasSubscribers() {
        return !roles.isEmpty();
    }

    /**
     * Check whether this object is valid
     * @return True if valid
     */
    public boolean isValid() {
        return true;
    }

    /**
     * Get number of subscribers
     * @return Size of {@link #roles}
     */
    public int getCount() {
        return roles.size();
    }
}
