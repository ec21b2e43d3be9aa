package talvator.datasync;

import com.galdetix.android.http.rest.ServerContact;
import com.galdetix.android.maps.MapView;

/**
 * Member item that carries a feed role
 */
public class SubscriptionContact extends MemberItem {

    private FeedRole role;

    public SubscriptionContact(MapView mapView, ServerContact contact) {
        // Contacts created without a role default to subscriber.
        this(mapView, contact, FeedRole.SUBSCRIBER);
    }

    public SubscriptionContact(MapView mapView, ServerContact contact,
                               FeedRole role) {
        super(mapView, contact);
        this.role = role;
    }

    @Override
    public CharSequence getRoleName() {
        // Throws if the role was set to null.
        return role.getDisplayName();
    }

    public FeedRole getRole() {
        return role;
    }

    public void setRole(FeedRole role) {
        this.role = role;
    }
}
