/*
 * Builds the hierarchy list item that displays one change entry, choosing the wrapper class by the
 * entry's runtime type and passing along the parent feed item.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.FeedChange;

public class ItemLookup {

    public static com.galdetix.android.hierarchy.d create(FeedListItem parent,
            ChangeData item) {
        // The checks run in order, so the first matching type wins.
        if (item instanceof FeedChange) {
            return new FeedChangeHierarchyListItem((FeedChange) item, parent);
        } else if (item instanceof com.galdetix.android.missionapi.model.json.MapItemContent) {
            return new FeedCoTHierarchyListItem((com.galdetix.android.missionapi.model.json.MapItemContent) item,
                    parent);
        } else if (item instanceof com.galdetix.android.missionapi.model.json.FileContent) {
            return new ItemAction((com.galdetix.android.missionapi.model.json.FileContent) item, parent);
        } else if (item instanceof ExternalDataItem) {
            return new FeedExternalDataListItem((ExternalDataItem) item, parent);
        } else if (item instanceof ContentData) {
            return new FeedLogHierarchyListItem((ContentData) item, parent);
        }
        // A null item or any type not listed above yields null, which callers must handle.
        return null;
    }
}
