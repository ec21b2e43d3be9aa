/*
 * Lists every downloaded image file across all feeds in FeedDatabase as an image entry, pairing
 * each with a map item looked up by the entry's id when it has one, and names itself with the
 * plugin's app_name string.
 */
package talvator.datasync;

import android.content.Context;

import atak.core.gi;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageItemProvider extends gi {

    private final MapView mapView;
    private final Context context;

    public ImageItemProvider(MapView mapView, Context context) {
        this.mapView = mapView;
        this.context = context;
    }

    public List<com.galdetix.android.image.c> getItems() {
        List<com.galdetix.android.image.c> images = new ArrayList<>();
        // Built fresh on each call, so the result reflects the feed database at call time.
        List<Feed> feeds = FeedDatabase.getInstance().getFeeds();

        for (Feed feed : feeds) {
            for (com.galdetix.android.missionapi.model.json.FileContent entry : feed.getFiles()) {
                if (!entry.isDownloaded() || !entry.isImage())
                    continue;
                // An empty id skips the lookup, and the image is then added with a null map item.
                String mapItemId = entry.S();
                am mapItem = !FileSystemUtils
                        .isEmpty(mapItemId) ? mapView.getRootGroup().b(mapItemId) : null;
                images.add(new com.galdetix.android.image.b(mapView, entry.getLocalFile(), mapItem));
            }
        }

        return images;
    }

    /**
     * Return the name of this image provider
     *
     * @return the name of this image provider
     */
    @Override
    public String getName() {
        return context.getString(R.string.app_name);
    }
}
