package talvator.datasync;

import com.galdetix.android.missionapi.model.json.FeedChange;

public class ItemLookup {

    /**
     * Builds the list item for each content subtype. Types that match none of the branches return
     * null, so callers must handle null.
     */
    public static com.galdetix.android.hierarchy.d create(FeedListItem parent,
            com.galdetix.android.missionapi.model.json.d item) {
        // Because instanceof is used, branch order decides the result when a type matches more
        // than one branch.
        if (item instanceof FeedChange) {
            return new FeedChangeHierarchyListItem((FeedChange) item, parent);
        } else if (item instanceof com.galdetix.android.missionapi.model.json.c) {
            return new FeedCoTHierarchyListItem((com.galdetix.android.missionapi.model.json.c) item,
                    parent);
        } else if (item instanceof com.galdetix.android.missionapi.model.json.e) {
            return new ItemAction((com.galdetix.android.missionapi.model.json.e) item, parent);
        } else if (item instanceof FeedItem3) {
            return new FeedExternalDataListItem((FeedItem3) item, parent);
        } else if (item instanceof ContentData) {
            return new FeedLogHierarchyListItem((ContentData) item, parent);
        }
        return null;
    }
}
