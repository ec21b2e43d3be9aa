/*
 * Groups content requests by their feed ID, one RequestSet per feed, and drops a feed's entry once
 * its last request is removed, so the map never holds an empty set.
 */
package talvator.datasync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Index of feed ID to content request
 */
public class FeedIndex extends HashMap<String, RequestSet> {

    public FeedIndex() {
    }

    public FeedIndex(ContentRequest r) {
        super(1);
        this.addItem(r);
    }

    public FeedIndex(List<ContentRequest> requests) {
        super(requests.size());
        this.addItems(requests);
    }

    /**
     * Returns a new empty list for an unknown feed rather than null.
     */
    public List<ContentRequest> getItems(String feedId) {
        RequestSet reqs = this.get(feedId);
        return reqs != null ? reqs.toList()
                : new ArrayList<ContentRequest>();
    }

    // Add a single content request
    public void addItem(ContentRequest r) {
        // Requests with no feed are dropped, since there is no key to file them under.
        if (r == null || r.feed == null)
            return;
        RequestSet reqs = this.get(r.feed);
        if (reqs == null) {
            reqs = new RequestSet();
            this.put(r.feed, reqs);
        }
        reqs.add(r);
    }

    // Add multiple content requests
    public void addItems(List<ContentRequest> reqs) {
        for (ContentRequest r : reqs)
            this.addItem(r);
    }

    /**
     * Removes by hash within that feed's set; removing the only request of feed F also deletes F
     * from the map.
     */
    public void removeItem(String feedId, String hash) {
        RequestSet reqs = this.get(feedId);
        if (reqs != null) {
            reqs.remove(hash);
            if (reqs.isEmpty())
                this.remove(feedId);
        }
    }
}
