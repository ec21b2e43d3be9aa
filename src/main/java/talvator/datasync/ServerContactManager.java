package talvator.datasync;

import atak.core.akb;

import com.galdetix.android.http.rest.ServerContact;
import com.galdetix.android.maps.MapEvent;
import com.galdetix.android.maps.MapEventDispatcher;
import com.galdetix.android.maps.MapItem;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.net.http.get.GetServerContactsRequest;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Caches server contacts per server network address. Entries are refreshed at most once per
 * timeout, and friendly map items from a server are merged in as they are added.
 */
public class ServerContactManager implements ApiResponseListener, MapEventDispatcher.MapEventDispatchListener,
    akb {

    public interface ContactListener {
        void onContactsUpdated(String networkAddress, List<ServerContact> contacts);
    }

    private static final String TAG = "ServerContactListener";

    /**
     * Minimum interval between contact fetches for one server: 60000 ms is one minute.
     */
    protected static final long CONTACT_TIMEOUT_MS = 60000L;

    final protected MapView mapView;
    final protected Map<String, ContactMap> contactsByServer = new HashMap<>();
    final private Set<ContactListener> listeners = new HashSet<>();

    protected boolean enabled;
    protected static ServerContactManager instance;

    public ServerContactManager(MapView mapView) {
        this.mapView = mapView;
        mapView.getMapEventDispatcher().c(MapEvent.ITEM_ADDED, this);
        enabled = true;
        // The last constructed manager becomes the shared instance.
        instance = this;

        List<String> networkAddresses = getNetworkAddresses();
        for (String address : networkAddresses) {
            refresh(address);
        }
    }

    private List<String> getNetworkAddresses() {
        com.galdetix.comms.p[] servers = com.galdetix.comms.q.a().e();
        List<String> addresses = new ArrayList<>(servers.length);
        for (com.galdetix.comms.p server : servers) {
            addresses.add(server.a());
        }
        return addresses;
    }

    public static ServerContactManager getInstance() {
        return instance;
    }

    public void addListener(ContactListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Refresh contacts for a given server
     *
     * @return True if requests have been queued
     */
    public boolean refreshForInterface(com.galdetix.comms.p takServer) {
        return refresh(takServer != null ? takServer.a() : null);
    }

    /**
     * Refresh contacts for a given server
     *
     * @param networkAddress Network address to fetch contacts for (or null for all)
     * @return True if requests have been queued
     */
    public boolean refresh(String networkAddress) {
        return refreshContacts(networkAddress, CONTACT_TIMEOUT_MS);
    }

    /**
     * Fetch server contacts for the given network address, and/or if the cache is invalid
     *
     * @param networkAddress Server network address (e.g. 203.0.113.60:8089:ssl)
     * @param timeout        Timeout in milliseconds between refreshes
     * @return True if contact requests were queued
     */
    protected boolean refreshContacts(String networkAddress, long timeout) {
        if (!enabled) {
            return false;
        }

        boolean result = false;
        List<String> addresses = new ArrayList<>();

        // An empty or null address means every configured server.
        if (FileSystemUtils.isEmpty(networkAddress)) {
            addresses.addAll(getNetworkAddresses());
        } else {
            addresses.add(networkAddress);
        }

        // Check timeout for each network address
        synchronized (contactsByServer) {
            long now = new CoordinatedTime().getMilliseconds();
            // The index is decremented after each removal so the next element is not skipped.
            for (int i = 0; i < addresses.size(); i++) {
                String serverAddress = addresses.get(i);
                ContactMap contacts = contactsByServer.get(serverAddress);
                if (contacts != null && now - contacts.getLastUpdated() < timeout) {
                    // Skip contact refresh for this network address
                    addresses.remove(i--);
                } else {
                    // Create a dummy map until the server returns
                    if (contacts == null) {
                        contacts = new ContactMap(serverAddress);
                        contactsByServer.put(serverAddress, contacts);
                    }
                    contacts.updateTimestamp();
                }
            }
        }

        // Queue the network requests
        for (String address2 : addresses) {
            // The requests are queued outside the lock. The result is true if any request was
            // accepted.
            result |= PublishQueue.getInstance().submit(
                    new GetServerContactsRequest(address2), this);
        }

        return result;
    }

    @Override
    public void dispose() {
        mapView.getMapEventDispatcher().d(MapEvent.ITEM_ADDED, this);
        // Disabling makes later refreshes return false and makes late responses be ignored.
        enabled = false;
        synchronized (contactsByServer) {
            contactsByServer.clear();
        }
    }

    /**
     * Find the first contact that matches a given UID value (this can be expensive)
     *
     * @param uid The uid to match
     * @return The first server contact that matches
     */
    public ServerContact getContact(String uid) {
        return findContact(null, uid);
    }

    /**
     * Find a contact that matches a given network address and UID value
     *
     * @param networkAddress The server network address
     * @param uid            The contact UID to match
     * @return The server contact that matches or null if not found
     */
    public ServerContact findContact(String networkAddress, String uid) {
        synchronized (contactsByServer) {
            if (!FileSystemUtils.isEmpty(networkAddress)) {
                // Find by network address and UID
                ContactMap contacts = contactsByServer.get(networkAddress);
                // Null is returned for an unknown server rather than searching the others.
                return contacts != null ? contacts.get(uid) : null;
            } else {
                // Search all connected servers
                for (ContactMap contacts : contactsByServer.values()) {
                    ServerContact contact = contacts.get(uid);
                    if (contact != null) {
                        return contact;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Get all of the currently available server contacts from all servers
     *
     * @return The contacts for all connected servers
     */
    public List<ServerContact> getAllContacts() {
        return getContacts(null);
    }

    public List<ServerContact> getContactsForInterface(com.galdetix.comms.p takServer) {
        return getContacts(takServer != null ? takServer.a() : null);
    }

    /**
     * Get the currently available server contacts
     *
     * @param networkAddress Server network address (e.g. 203.0.113.60:8089:ssl)
     * @return A list of server contacts for that server (may be empty)
     */
    public List<ServerContact> getContacts(String networkAddress) {
        // Refresh contacts before returning
        refresh(networkAddress);
        return collectContacts(networkAddress);
    }

    protected List<ServerContact> collectContacts(String networkAddress) {
        synchronized (contactsByServer) {
            if (!FileSystemUtils.isEmpty(networkAddress)) {
                ContactMap serverContacts = contactsByServer.get(networkAddress);
                // A copy is returned, so callers can iterate without holding the lock.
                return serverContacts != null ? new ArrayList<>(serverContacts.values()) : new ArrayList<>();
            } else {
                List<ServerContact> results = new ArrayList<>();
                for (ContactMap contacts : contactsByServer.values()) {
                    results.addAll(contacts.values());
                }
                return results;
            }
        }
    }

    @Override
    public void onMapEvent(MapEvent event) {
        MapItem item = event.getItem();
        if (item == null)
            return;

        String type = item.getType();
        // Only friendly ("a-f-") items that carry a serverFrom address are recorded as contacts.
        if (type.startsWith("a-f-")) {
            String networkAddress = item.getMetaString("serverFrom", null);
            if (!FileSystemUtils.isEmpty(networkAddress)) {
                String uid = item.getUID();
                String callsign = item.getMetaString("callsign", item.getTitle());
                long now = new CoordinatedTime().getMilliseconds();
                // Currently this listener is registered only for ITEM_ADDED, so the first state
                // applies in practice.
                ServerContact.a state = MapEvent.ITEM_ADDED.equals(event.getType()) ?
                        ServerContact.a.a :
                        ServerContact.a.b;

                final List<ServerContact> contacts;
                synchronized (contactsByServer) {
                    ContactMap serverContacts = contactsByServer.get(networkAddress);
                    if (serverContacts == null) {
                        serverContacts = new ContactMap(networkAddress);
                        contactsByServer.put(networkAddress, serverContacts);
                    }

                    serverContacts.putContact(new ServerContact(com.galdetix.comms.k.b(networkAddress), uid, callsign, now, state, now));
                    // The list is copied under the lock, and listeners are called outside it.
                    contacts = new ArrayList<>(serverContacts.values());
                }

                for (ContactListener listener : getListeners()) {
                    listener.onContactsUpdated(networkAddress, contacts);
                }
            }
        }
    }

    @Override
    public void onResponse(ApiRequest request, ApiResponse response) {
        if (enabled && response instanceof ServerContactsResponse) {
            if (response.isSuccess()) {
                ServerContactsResponse contactResponse = (ServerContactsResponse) response;
                List<ServerContact> contacts = contactResponse.getContacts();

                // The server address is taken from the request, not the response, to key the
                // cache.
                final String networkAddress = request.getServerConnectString();
                synchronized (contactsByServer) {
                    ContactMap serverContacts = contactsByServer.get(networkAddress);
                    if (serverContacts == null) {
                        serverContacts = new ContactMap(networkAddress);
                        contactsByServer.put(networkAddress, serverContacts);
                    }

                    serverContacts.putContacts(contacts);
                }

                for (ContactListener listener : getListeners()) {
                    // Listeners receive only the contacts from this response, not the merged map.
                    listener.onContactsUpdated(networkAddress, contacts);
                }
            }
        }
    }

    protected List<ContactListener> getListeners() {
        synchronized (listeners) {
            // A copy is returned, so listeners can add or remove themselves while being notified.
            return new ArrayList<>(listeners);
        }
    }

    public void removeListener(ContactListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

}
