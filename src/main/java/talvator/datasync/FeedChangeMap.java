package talvator.datasync;

import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Specialized sorted map used to match file requests to the feed change which triggered the 
 * request.
 */
public class FeedChangeMap extends TreeMap<FeedChange, List<ContentRequest>> {

    /**
     * Pairs each request with the feed change carrying the same hash. Matched requests are removed
     * from the list passed in, so only unmatched ones remain afterwards.
     */
    public static FeedChangeMap matchChanges(List<FeedChange> changes,
            List<ContentRequest> requests, boolean strict) {

        // A null change list is treated as empty, which leaves every request unmatched.
        if (changes == null) {
            changes = new ArrayList<>();
        }

        // Build map of hash to the first feed change carrying it
        Map<String, FeedChange> hashes = new HashMap<>();
        for (FeedChange fc : changes) {
            String hash = fc.getContentUid();
            // When two changes share a hash, the first one in the list wins.
            if (hash != null && !hashes.containsKey(hash))
                hashes.put(hash, fc);
        }

        FeedChangeMap map = new FeedChangeMap();
        for (int i = 0; i < requests.size(); i++) {
            ContentRequest req = requests.get(i);
            String hash = req.change != null ? req.change.getContentUid()
                    : null;
            // Requests without a change or hash can never match and stay in the list.
            if (FileSystemUtils.isEmpty(hash))
                continue;

            // Make sure the change set contains the file requested
            // and, when strict, that it is not older than the request timestamp
            FeedChange change = hashes.get(hash);
            // In strict mode a change older than the request timestamp is left unmatched.
            if (change != null && (!strict
                    || ((ChangeData) change)
                            .getTimestamp() >= req.timestamp)) {
                map.addItem(change, req);
                // Decrementing i keeps the loop on the element that shifts into this slot after
                // the removal.
                requests.remove(i--);
            }
        }
        return map;
    }

    public FeedChangeMap() {
        // Keys are ordered by this comparator, not by equals, so changes it rates equal share one
        // request list.
        super(FeedChange.COMPARATOR);
    }

    public void addItem(FeedChange change, ContentRequest req) {
        List<ContentRequest> reqs = get(change);
        if (reqs == null)
            put(change, reqs = new ArrayList<>());
        reqs.add(req);
    }

}
