/*
 * Defines the mission roles with their localized names, descriptions and Feed permission bits, and
 * converts roles to and from JSON and CoT type values. Every reader goes through parse, which
 * falls back to SUBSCRIBER.
 */
package talvator.datasync;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.coremap.cot.event.CotDetail;

import org.json.JSONObject;

import java.util.Locale;

/**
 * A user's role in a mission, highest to lowest. In JSON and CoT it is the "type" value (the
 * name, optionally prefixed "MISSION_").
 */
public enum MissionRole implements JsonDataProvider {

    /**
     * Owners hold all five permission bits; READ_ONLY and REMOVED hold none.
     */
    OWNER(R.string.role_owner, R.string.role_owner_desc, Feed.PERM_PUBLISH | Feed.PERM_DELETE
            | Feed.PERM_ROLES | Feed.PERM_EDIT | Feed.PERM_GROUPS),
    SUBSCRIBER(R.string.role_subscriber, R.string.role_subscriber_desc, Feed.PERM_PUBLISH),
    READ_ONLY(R.string.role_read_only, R.string.role_read_only_desc, 0),
    REMOVED(R.string.role_removed, R.string.role_removed_desc, 0);

    private final int nameId, descId, permissions;

    MissionRole(int nameId, int descId, int permissions) {
        this.nameId = nameId;
        this.descId = descId;
        this.permissions = permissions;
    }

    /** The Feed.PERM_ bits the role grants */
    public int getPermissions() {
        return permissions;
    }

    public String getDisplayName() {
        return DataSyncUtils.getLocalizedString(nameId);
    }

    /**
     * @param who Who holds the role, e.g. "You"
     * @return e.g. "You can view and add content"
     */
    public String getDescription(String who) {
        String desc = DataSyncUtils.getLocalizedString(descId);
        // Lowercases the first letter of the description and puts the holder in front: "You" with
        // "Can view" gives "You can view". The description must not be empty.
        return who + " " + desc.substring(0, 1).toLowerCase(Locale.getDefault())
                + desc.substring(1);
    }

    /** The role of a type name, SUBSCRIBER when the name is unknown */
    private static MissionRole parse(String type) {
        if (type != null) {
            // Locale.US keeps the case mapping independent of the device locale. "mission_owner"
            // becomes "MISSION_OWNER", then "OWNER".
            String t = type.toUpperCase(Locale.US).replace("MISSION_", "");
            for (MissionRole r : values())
                if (r.name().equals(t))
                    return r;
        }
        // Null, missing and unrecognized types all become SUBSCRIBER.
        return SUBSCRIBER;
    }

    public static MissionRole fromJSON(JSONData json) {
        return parse(json != null ? json.p("type", null) : null);
    }

    public static MissionRole fromJSON(JSONObject json) {
        return parse(json != null ? json.optString("type", null) : null);
    }

    public static MissionRole fromCotDetail(CotDetail detail) {
        // Unlike the JSON readers, this one needs a non-null detail.
        return parse(detail.getAttribute("type"));
    }

    @Override
    public JSONData getData(boolean tr) {
        JSONData json = new JSONData(true);
        // Writes the bare name without the MISSION_ prefix; parse accepts either form.
        json.set("type", name());
        return json;
    }
}
