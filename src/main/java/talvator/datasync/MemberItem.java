/*
 * Wraps a server contact as an entry in a mission's user lists, adding a role, a read-only rule, a
 * description line and an activity state. getDescription shows the client platform text when there
 * is one, else the last update time. getContactState and getVersion read the contact type, update
 * time and map marker that ContactItem keeps.
 */
package talvator.datasync;

import com.galdetix.android.http.rest.ServerContact;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;

import java.util.Comparator;

/**
 * A server contact in a mission's user lists, with its role, state and client version.
 */
public class MemberItem extends ContactItem {

    /** Contacts without updates for this long count as idle */
    private static final long IDLE_MS = 10 * 60 * 1000L;

    public enum ContactState {
        ACTIVE, IDLE, STALE, UNKNOWN
    }

    /**
     * Method references adapt ContactItem's comparators to MemberItem, so member lists can sort by
     * status, name or update time.
     */
    public static final Comparator<MemberItem> STATUS_COMPARATOR = TYPE_COMPARATOR::compare;
    public static final Comparator<MemberItem> ALPHA_COMPARATOR = NAME_COMPARATOR::compare;
    public static final Comparator<MemberItem> TIME_COMPARATOR = LAST_UPDATE_COMPARATOR::compare;

    public MemberItem(MapView mapView, ServerContact contact) {
        super(mapView, contact);
    }

    /**
     * @return Role to show next to the name, or null for none
     */
    public CharSequence getRoleName() {
        return null;
    }

    /**
     * @return Role given to the user when invited, null for the feed's default
     */
    public MissionRole getRole() {
        return null;
    }

    /**
     * The own entry cannot be edited or removed.
     */
    public boolean isReadOnly() {
        return isSelf();
    }

    public CharSequence getSummaryText() {
        return DataSyncUtils.formatTimestamp(getLastUpdateTime());
    }

    /**
     * @return Client platform and version, or null to show the summary instead
     */
    public String getPlatformText() {
        return null;
    }

    public CharSequence getDescription() {
        String platform = getPlatformText();
        // getPlatformText returns null here, so the description is the formatted last update time
        // unless a subclass overrides it.
        return platform != null ? platform : getSummaryText();
    }

    public ContactState getContactState() {
        switch (getContactType()) {
            case a:
                // With IDLE_MS at 600000, an update 4 minutes ago gives ACTIVE and one 12 minutes
                // ago gives IDLE.
                return System.currentTimeMillis() - getLastUpdateTime() < IDLE_MS
                        ? ContactState.ACTIVE : ContactState.IDLE;
            case c:
                return ContactState.STALE;
            default:
                return ContactState.UNKNOWN;
        }
    }

    /**
     * @return Client product and version reported by the user's marker, or null if unknown
     */
    public ProductVersion2 getVersion() {
        am marker = getMapItem();
        String platform = marker != null
                ? marker.getMetaString("takv_platform", null)
                : null;
        // Null unless the marker exists and carries a platform; even then the version part may be
        // null.
        return platform != null ? new ProductVersion2(platform,
                marker.getMetaString("takv_version", null)) : null;
    }
}
