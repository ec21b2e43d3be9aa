/*
 * Wraps a server contact and answers display questions about it: name, last update time, client
 * platform and contact category. Where a map item exists for the contact's UID, its title and meta
 * values are preferred, and the server contact's own fields are the fallback. Three static
 * comparators order items by name, by category then name, or by newest update then name.
 */
package talvator.datasync;

import atak.core.gd;

import com.galdetix.android.http.rest.ServerContact;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.util.Comparator;

/**
 * Contact item tied to a {@link ServerContact} object
 * Keeps track of the name, connection time, and status of a user
 */
public class ContactItem implements gd {

    public static final Comparator<ContactItem> NAME_COMPARATOR = new Comparator<ContactItem>() {
        @Override
        public int compare(ContactItem o1, ContactItem o2) {
            // Case-insensitive order; a null display name on either side throws
            // NullPointerException.
            return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
        }
    };

    public static final Comparator<ContactItem> TYPE_COMPARATOR = new Comparator<ContactItem>() {
        @Override
        public int compare(ContactItem o1, ContactItem o2) {
            // Orders by the contact type's ordinal, that is, its declaration order in the enum,
            // and falls back to name order on a tie.
            int c = Long.compare(o1.getContactType().ordinal(), o2.getContactType().ordinal());
            if (c != 0)
                return c;
            return NAME_COMPARATOR.compare(o1, o2);
        }
    };

    public static final Comparator<ContactItem> LAST_UPDATE_COMPARATOR =
            new Comparator<ContactItem>() {
        @Override
        public int compare(ContactItem o1, ContactItem o2) {
            // The arguments are swapped so larger timestamps sort first. With times 200 and 100,
            // Long.compare(100, 200) is negative, so the 200 item goes ahead.
            int c = Long.compare(o2.getLastUpdateTime(), o1.getLastUpdateTime());
            if (c != 0)
                return c;
            return NAME_COMPARATOR.compare(o1, o2);
        }
    };

    protected final ServerContact serverContact;
    protected final MapView mapView;

    public ContactItem(MapView mapView, ServerContact serverContact) {
        this.mapView = mapView;
        this.serverContact = serverContact;
    }

    /**
     * The device's own entry always shows the device callsign; otherwise a found map item's title
     * wins over the server contact's stored name.
     */
    public String getDisplayName() {
        if (isSelf())
            return mapView.getDeviceCallsign();
        am marker = getMapItem();
        if (marker != null)
            return marker.getTitle();
        return this.serverContact.c();
    }

    public String getSubtitle() {
        return "";
    }

    public long getLastUpdateTime() {
        am marker = getMapItem();
        // The map item's lastUpdateTime meta value overrides the server contact's time only when
        // that key is present, so the 0L default is not reached after this check.
        if (marker == null || !marker.hasMetaValue("lastUpdateTime"))
            return this.serverContact.d();
        return marker.getMetaLong("lastUpdateTime", 0L);
    }

    public ProductVersion2 getClientInfo() {
        am marker = getMapItem();
        if (marker == null)
            return null;
        // Returns null unless a platform string exists; a missing version alone still yields a
        // ProductVersion2 with a null version.
        String platform = marker.getMetaString("takv_platform", null);
        String version = marker.getMetaString("takv_version", null);
        if (platform == null)
            return null;
        return new ProductVersion2(platform, version);
    }

    public CharSequence getSummary() {
        return null;
    }

    public ServerContact getServerContact() {
        return this.serverContact;
    }

    /**
     * Resolution order: the device's own entry, then the registry entry's type (or a fixed
     * fallback when that type is null), then the server contact's own type field, else a final
     * default.
     */
    public com.galdetix.android.contact.c.a getContactType() {
        if (isSelf())
            return com.galdetix.android.contact.c.a.a;
        com.galdetix.android.contact.c c = com.galdetix.android.contact.n
                .a().b(getContactUid());
        if (c != null) {
            com.galdetix.android.contact.c.a t = c.h();
            if (t != null)
                return t;
            return com.galdetix.android.contact.c.a.c;
        }
        if (this.serverContact.e() == ServerContact.a.a)
            return com.galdetix.android.contact.c.a.a;
        return com.galdetix.android.contact.c.a.d;
    }

    @Override
    public am getMapItem() {
        // Looked up by UID on each call rather than cached; callers here treat a null result as no
        // map item.
        return mapView.a(getContactUid());
    }

    public String getContactUid() {
        return this.serverContact.b();
    }

    public boolean isSelf() {
        // Compares this contact's UID with the map view's device UID; the name and type lookups
        // use this check.
        return FileSystemUtils.isEquals(getContactUid(), MapView.getDeviceUid());
    }
}
