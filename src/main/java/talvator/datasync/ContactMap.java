package talvator.datasync;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdetix.android.http.rest.ServerContact;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.util.HashMap;
import java.util.List;

/**
 * Map of UID => Contact
 */
public class ContactMap extends HashMap<String, ServerContact> {

    private final String key;
    private long lastUpdated;

    public ContactMap(@NonNull String key) {
        super();
        this.key = key;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    /**
     * Convenience function to look up the comms config
     * This by no means should be relied upon to always exist
     *
     * @return Comms config or null if not found
     */
    @Nullable
    public com.galdetix.comms.p getCommsConfig() {
        // May return null when no comms config matches the key.
        return com.galdetix.comms.q.a().b(key);
    }

    /**
     * Key for this contact map
     * This should be a valid UID for a comms config
     *
     * @return Key
     */
    public String getKey() {
        return key;
    }

    public void updateTimestamp() {
        lastUpdated = new CoordinatedTime()
                .getMilliseconds();
    }

    public void putContact(ServerContact contact) {
        // Keys by the contact's b() value; an existing entry with the same key is replaced.
        put(contact.b(), contact);
        updateTimestamp();
    }

    /**
     * A null list throws; an empty list still refreshes the timestamp.
     */
    public void putContacts(List<ServerContact> contacts) {
        for (ServerContact c : contacts)
            put(c.b(), c);
        updateTimestamp();
    }
}
