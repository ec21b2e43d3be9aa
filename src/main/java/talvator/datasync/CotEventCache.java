/*
 * Keeps a process-wide map from uid to the latest CotEventData and reports whether an update
 * changed an entry it already knew. The updateFrom helpers turn a map item, a MapItemContent, a
 * CotEvent or a ConnectionEntry into CotEventData, and all of them go through the synchronized
 * update. Removals go through the synchronized removeByKey.
 */
package talvator.datasync;

import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.MapItemContent;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.log.Log;

import gov.tak.api.video.ConnectionEntry;

import java.util.HashMap;
import java.util.Map;

public class CotEventCache {

    private static final String LOG_TAG = "CotEventCache";
    private static final CotEventCache INSTANCE = new CotEventCache();

    public static CotEventCache getInstance() {
        return INSTANCE;
    }

    private final Map<String, CotEventData> entries;

    public CotEventCache() {
        entries = new HashMap<>();
    }

    public synchronized boolean update(CotEventData evtData) {
        if (evtData == null) {
            return false;
        }

        boolean updated = false;

        CotEventData currEvt = entries.get(evtData.uid);

        // The new data replaces the old before the size check. Once more than 500 uids are held,
        // the whole map is emptied, including the entry just stored.
        entries.put(evtData.uid, evtData);

        if (entries.size() > 500) {
            entries.clear();
            Log.d(LOG_TAG, "clear the cache...");
        }

        // Returns true only when the uid was already present with unequal data. A first sighting
        // or an identical repeat returns false.
        if (currEvt != null && !currEvt.equals(evtData)) {
            updated = true;
        }

        return updated;
    }

    public boolean updateFromMapItem(am mapItem) {
        return update(CotEventData.fromMapItem(mapItem));
    }

    public boolean updateFromChange(MapItemContent addChange) {
        // A map item takes precedence. The connection entry is consulted only when there is no map
        // item, and false is returned when neither exists.
        am mapItem = addChange.getMapItem();
        if (mapItem != null) {
            return updateFromMapItem(mapItem);
        } else {
            ConnectionEntry conn = addChange.getConnectionEntry();

            if (conn != null) {
                return updateFromConnection(conn);
            }
        }
        return false;
    }

    public boolean updateFromEvent(CotEvent evt) {
        return update(new CotEventData(evt));
    }

    public boolean updateFromConnection(ConnectionEntry conn) {
        return update(CotEventData.fromConnection(conn));
    }

    public void remove(CotEventData evtData) {
        if (evtData != null) {
            removeByKey(evtData.uid);
        }
    }

    public synchronized void removeByKey(String uid) {
        entries.remove(uid);
    }

}
