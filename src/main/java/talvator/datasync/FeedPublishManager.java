package talvator.datasync;

import atak.core.ahs;

import com.galdetix.android.filesystem.ResourceFile;
import com.galdetix.android.image.ImageDropDownReceiver;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.net.http.put.PutFeedFilesRequest;
import com.galdetix.android.missionapi.net.http.put.PutMapItemsRequest;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sends {@link com.galdetix.android.maps.am} content or files
 * to a feed on the TAK Server
 */
public class FeedPublishManager implements FilePickerCallback {

    private static final String TAG = "FeedPublishManager";

    protected final Feed feed;

    public FeedPublishManager(Feed feed) {
        this.feed = feed;
    }

    /**
     * Distribute map items to a feed
     *
     * @param item Map item
     * @return Items to send to feed
     */
    @ahs(forRemoval = true, removeAt = "4.8", since = "4.5")
    @Deprecated
    protected List<am> collectMapItems(am item) {
        MapItemSet retval = new MapItemSet();
        collectRecursive(item, retval);
        return new ArrayList<>(retval.values());
    }

    /**
     * Adds the item, then its children, and at most one kind of related item; the set's keys stop
     * repeated child uids from being visited twice.
     */
    protected void collectRecursive(am item, MapItemSet set) {
        if (item == null || set == null)
            return;
        if (!set.visited.add(item.getUID()))
            return;

        // Add the current item first
        set.addIfValid(item);

        // Collect children
        if (item.hasMetaValue("childUIDs")) {
            ArrayList<String> childUIDs = item.getMetaStringArrayList("childUIDs");
            if (childUIDs != null) {
                for (String uid : childUIDs) {
                    // Skips uids already present in the set.
                    if (set.containsKey(uid))
                        continue;
                    am child = ClientNames.lookupMapItem(uid);
                    // A child uid that finds no item yields null, which collectRecursive ignores.
                    collectRecursive(child, set);
                }
            }
        }

        // Include the related items of shapes and anchored items
        if (item instanceof com.galdetix.android.toolbars.k) {
            com.galdetix.android.toolbars.k shape = (com.galdetix.android.toolbars.k) item;
            set.addIfValid(shape.o());
            set.addIfValid(shape.p());
        } else if (item instanceof com.galdetix.android.maps.a) {
            com.galdetix.android.maps.a rb = (com.galdetix.android.maps.a) item;
            set.addIfValid(rb.getAnchorItem());
        }

        // Include the parent route of a waypoint
        else if (item.getType().equals("b-m-p-w")) {
            set.addIfValid(ClientNames.lookupMapItem(item
                    .getMetaString("parent_route_uid", null)));
        }

        // Otherwise include the item's parent
        else if (!ClientNames.isSupported(item)) {
            am parent = com.galdetix.android.util.b.c(item);
            if (parent != item)
                set.addIfValid(parent);
        }
    }

    @Override
    public boolean handleFiles(List<File> files) {
        publishFiles(files);
        // Always reports the selection as handled, even when the list is empty.
        return true;
    }

    /**
     * Duplicates across the input items are merged by UID, so an item shared by two groups is sent
     * once.
     */
    protected List<am> collectAll(List<am> items) {
        MapItemSet set = new MapItemSet();
        for (am item : items)
            collectRecursive(item, set);
        return new ArrayList<>(set.values());
    }

    /**
     * Check if file is publishable to a feed
     *
     * @param file File to check
     * @return True if the file is a known data file or accepted by the image filter
     */
    protected boolean isPublishable(File file) {
        if (!FileSystemUtils.isFile(file))
            return false;
        // Known data file
        com.galdetix.android.data.j itemMap = com.galdetix.android.data.j.b();
        if (itemMap.a(file) != null)
            return true;
        // Image file
        File parent = file.getParentFile();
        // Files unknown to the data handler are accepted only if the image filter takes them.
        return ImageDropDownReceiver.f.accept(parent, file.getName());
    }


    /* FILES */

    /**
     * Send a local file to a mission
     *
     * @param file File to send
     */
    public void publishFile(File file) {
        if (file != null && file.exists())
            publishFiles(Collections.singletonList(file));
    }

    /**
     * Send local files to a mission
     *
     * @param files Files to send
     */
    public void publishFiles(List<File> files) {
        // An empty or null list queues nothing.
        if (FileSystemUtils.isEmpty(files))
            return;
        List<ResourceFile> resFiles = new ArrayList<>(files.size());
        for (File f : files)
            resFiles.add(new ResourceFile(f.getAbsolutePath(), null));

        // Queue up the files to send to the feed
        PublishQueue q = PublishQueue.getInstance();
        q.enqueue(new PutFeedFilesRequest(this.feed, resFiles));
    }


    /* MAP ITEMS */

    /**
     * Publish a single map item to the feed
     *
     * @param item Map item
     */
    public void publishItem(am item) {
        publishItemWithMode(item, false);
    }

    /**
     * Publish a single map item to the feed
     *
     * @param item Map item to publish
     * @param removeFromView Remove the map item from the map after sending
     */
    public void publishItemWithMode(am item, boolean removeFromView) {
        publishMapItems(Collections.singletonList(item), removeFromView);
    }

    /**
     * Publish a list of map items to the feed
     *
     * @param items Map items
     */
    public void publishItems(List<am> items) {
        publishMapItems(items, false);
    }

    /**
     * Publish a list of map items to the feed
     *
     * @param items          Map items
     * @param removeFromView Remove the map items from the map after sending
     */
    public void publishMapItems(List<am> items, boolean removeFromView) {
        if (FileSystemUtils.isEmpty(items))
            return;
        sendMapItems(collectAll(items), removeFromView);
    }

    /**
     * Commit map items CoT to the feed
     *
     * @param items          Items to send
     * @param removeFromView Remove the map items from the map after sending
     */
    protected void sendMapItems(List<am> items,
                                boolean removeFromView) {
        // queue up the map items to send to the mission
        PublishQueue q = PublishQueue
                .getInstance();
        // The request's flag is the reverse of removeFromView, so false keeps items on the map.
        q.enqueue(new PutMapItemsRequest(feed,
                new ArrayList<com.galdetix.android.maps.MapItem>(items), !removeFromView));
    }

    /**
     * UID-keyed map so each item is kept only once; items failing isValidItem are never added.
     */
    protected static class MapItemSet extends HashMap<String, am> {
        private final Set<String> visited = new HashSet<>();

        public MapItemSet(int capacity) {
            super(capacity);
        }

        public void addIfValid(am item) {
            if (ClientNames.isSupported(item))
                put(item.getUID(), item);
        }

        public void addAllValid(Collection<? extends am> items) {
            for (am item : items)
                addIfValid(item);
        }

        public void removeItem(am item) {
            if (item != null)
                remove(item.getUID());
        }

        public void removeAllItems(Collection<? extends am> items) {
            for (am item : items)
                removeItem(item);
        }

        public MapItemSet() {
        }
    }
}
