/*
 * Keeps a process-wide cache of display names by client UID. The cache fills on demand and is
 * cleared at start, at shutdown, and for one UID when a map item with that UID is added. A name is
 * sought in order: this device's callsign, then a map item's callsign or title, then a server
 * contact. The class also finds map items by UID and decides which items may be kept in a feed.
 */
package talvator.datasync;

import com.galdetix.android.http.rest.ServerContact;
import com.galdetix.android.maps.MapItem;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves client UIDs to display names (cached) and map items, and tells which map items can be
 * kept in a feed
 */
public class ClientNames {

    /** Names found so far by client UID */
    private static final Map<String, String> names = new HashMap<>();

    public static synchronized void initialize() {
        names.clear();
    }

    public static synchronized void shutdown() {
        names.clear();
    }

    /**
     * A map item was added: look its name up again next time
     */
    public static synchronized void markAdded(String uid) {
        // Drops the cached name so the new item's callsign is found on the next lookup.
        names.remove(uid);
    }

    public static am lookupMapItem(String uid) {
        MapView mv = MapView.getMapView();
        // Null when there is no map view or the UID is empty.
        return mv != null && !FileSystemUtils.isEmpty(uid) ? mv.a(uid) : null;
    }

    /**
     * @return True if the item can be published to and synced with a feed
     */
    public static boolean isSupported(MapItem item) {
        // Excludes items without a UID or type, this device's own item and items carrying the
        // nevercot meta value.
        return item != null && !FileSystemUtils.isEmpty(item.getUID())
                && !FileSystemUtils.isEmpty(item.getType())
                && !item.getUID().equals(MapView.getDeviceUid())
                && !item.hasMetaValue("nevercot");
    }

    /**
     * @return Name of the client, or null when none is known
     */
    public static String getDisplayName(String uid, Feed feed) {
        return getDisplayName(uid, feed, false);
    }

    /**
     * @param uidFallback Return the UID when no name is known
     */
    public static String getDisplayName(String uid, Feed feed,
            boolean uidFallback) {
        if (FileSystemUtils.isEmpty(uid))
            return null;
        String name;
        synchronized (ClientNames.class) {
            name = names.get(uid);
            // Lookup and store share one lock, so findName runs while the class lock is held.
            if (name == null && (name = findName(uid)) != null)
                names.put(uid, name);
        }
        // An unknown UID gives null, or the UID itself when uidFallback is set.
        return name == null && uidFallback ? uid : name;
    }

    private static String findName(String uid) {
        MapView mv = MapView.getMapView();
        // This device's own UID resolves to its callsign without a map item lookup.
        if (mv != null && uid.equals(MapView.getDeviceUid()))
            return mv.getDeviceCallsign();
        am item = lookupMapItem(uid);
        if (item != null)
            return item.getMetaString("callsign", item.getTitle());
        ServerContactManager scm = ServerContactManager.getInstance();
        ServerContact contact = scm != null ? scm.getContact(uid) : null;
        // Last comes the server contact list; the result is null when there is no contact manager
        // or the UID is unknown.
        return contact != null ? contact.c() : null;
    }
}
