/*
 * Member list item that carries a changeable mission role and reports that role's display name as
 * its role name.
 */
package talvator.datasync;

import com.galdetix.android.http.rest.ServerContact;
import com.galdetix.android.maps.MapView;

/**
 * Contact item with special mission role
 */
public class FeedContactItem extends MemberItem {

    // Special mission role
    private MissionRole role;

    /**
     * Without an explicit role the contact starts as SUBSCRIBER.
     */
    public FeedContactItem(MapView mapView, ServerContact contact) {
        this(mapView, contact, MissionRole.SUBSCRIBER);
    }

    public FeedContactItem(MapView mapView, ServerContact contact,
            MissionRole role) {
        super(mapView, contact);
        this.role = role;
    }

    @Override
    public CharSequence getRoleName() {
        return this.role.getDisplayName();
    }

    public MissionRole getRole() {
        return this.role;
    }

    public void setRole(MissionRole role) {
        this.role = role;
    }
}
