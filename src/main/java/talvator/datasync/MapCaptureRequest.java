/*
 * Captures an entry's feed, change and change content, with helpers that turn the content into
 * bounds or a URL for a map capture; x and y are public fields left for callers to set.
 */
package talvator.datasync;

import androidx.annotation.NonNull;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.coremap.maps.coords.GeoBounds;

public class MapCaptureRequest {

    public final ChangeData content;
    public final Feed feed;
    public final FeedChange change;
    public int x,y;

    public MapCaptureRequest(EntryBase entry) {
        feed = entry.getFeed();
        change = entry.getChange();
        content = entry.getChange().getContent();
    }

    public GeoBounds getBounds() {
        // Bounds come only from content that is a maps.z; any other content gives null.
        if (content instanceof com.galdetix.android.maps.z)
            return ((com.galdetix.android.maps.z) content).getBounds(null);
        return null;
    }

    public String getResourceUrl() {
        if (content instanceof com.galdetix.android.missionapi.model.json.FileContent)
            return "file://"
                    + ((com.galdetix.android.missionapi.model.json.FileContent) content).getFilePath();

        return getContentUrl();
    }

    public String getContentUrl() {
        if (content != null)
            return content.getUid();
        return "";
    }

    @NonNull
    @Override
    public String toString() {
        return "MapCaptureRequest(" + content + ")";
    }
}
