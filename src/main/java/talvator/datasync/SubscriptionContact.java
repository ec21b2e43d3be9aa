/*
 * Member item that holds a feed role, defaulting to subscriber, and shows that role's display
 * name.
 */
package talvator.datasync;

import com.galdetix.android.http.rest.ServerContact;
import com.galdetix.android.maps.MapView;

/**
 * Member item that carries a feed role
 */
public class SubscriptionContact extends MemberItem {

    private MissionRole role;

    public SubscriptionContact(MapView mapView, ServerContact contact) {
        // Contacts created without a role become subscribers.
        this(mapView, contact, MissionRole.SUBSCRIBER);
    }

    public SubscriptionContact(MapView mapView, ServerContact contact,
                               MissionRole role) {
        super(mapView, contact);
        this.role = role;
    }

    @Override
    public CharSequence getRoleName() {
        return role.getDisplayName();
    }

    public MissionRole getRole() {
        return role;
    }

    /**
     * Changing the role also changes the name that getRoleName returns.
     */
    public void setRole(MissionRole role) {
        this.role = role;
    }
}
