/*
 * Links a marker's "attachment_list" metadata string to a CoT detail child of the same name that
 * carries the string in a "hashes" attribute. On export, `a` copies a non-empty metadata string
 * into a new detail child. On import, `b` writes the attribute back into the marker's metadata and
 * then moves each matching feed file into the directory that `g.a` gives for the marker UID. The
 * static helpers read the raw string from a marker or an event, and pass only non-empty strings to
 * `b.e` to get the hash list.
 */
package talvator.datasync;

import atak.core.an;

import com.galdetix.android.datasync.receiver.AttachmentWatcher;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FileContent;
import com.galdetix.android.util.b;
import com.galdetix.android.util.g;
import com.galdetix.comms.CommsMapComponent;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Handler for importing/exporting attachment lists via CoT detail entries.
 */
public class AttachmentDetailHandler extends an {

    private static final String TAG = "AttachmentDetailHandler";

    public static final String ATTACHMENT_LIST_NAME = "attachment_list";
    private static final String HASHES_ATTRIBUTE = "hashes";

    public AttachmentDetailHandler() {
        super(ATTACHMENT_LIST_NAME);
    }

    /**
     * A null marker, or missing or empty metadata, yields a fresh empty list. Otherwise the result
     * is whatever list `b.e` returns for the stored string.
     */
    public static List<String> getHashesFromMeta(am marker) {
        List<String> hashes = new ArrayList<>();
        String hashList = getMetaAttachmentList(marker);
        if (FileSystemUtils.isEmpty(hashList))
            return hashes;
        return b.e(hashList);
    }

    /**
     * Returns an empty list for the same cases as `getEventAttachmentList` returning null or an
     * empty string; otherwise returns the list `b.e` gives for the attribute value.
     */
    public static List<String> getHashesFromEvent(CotEvent event) {
        List<String> hashes = new ArrayList<>();
        String hashList = getEventAttachmentList(event);
        if (FileSystemUtils.isEmpty(hashList))
            return hashes;
        return b.e(hashList);
    }

    public static String getMetaAttachmentList(am marker) {
        if (marker == null)
            return null;
        return marker.getMetaString(ATTACHMENT_LIST_NAME, null);
    }

    /**
     * Returns null for a null or invalid event, an event without a detail, or an event without an
     * attachment_list child. Only the first matching child found from index 0 is read.
     */
    public static String getEventAttachmentList(CotEvent evt) {
        if (evt != null && evt.isValid()) {
            CotDetail detail = evt.getDetail();
            if (detail == null)
                return null;
            detail = detail.getFirstChildByName(0, ATTACHMENT_LIST_NAME);
            if (detail == null)
                return null;
            return detail.getAttribute(HASHES_ATTRIBUTE);
        }
        return null;
    }

    /**
     * Move attachments specified by a list of hashes so they share the
     * marker's attachment directory. Matches hashes with entries from all
     * feeds that contain them.
     *
     * @param marker Marker specifying attachment list via metadata
     * @param hashes List of hashes to match and move
     */
    private void downloadAttachments(am marker, String hashes) {
        // Every hash shares this one target directory; if `g.a` returns an empty path, the method
        // moves nothing.
        String parentDir = g.a(
                marker.getUID(), true);
        if (!FileSystemUtils.isEmpty(parentDir)) {
            File parent = new File(parentDir);
            for (String hash : (List<String>) b.e(hashes)) {
                // A hash can appear in several feeds, and each feed's content entry for it is
                // handled on its own.
                for (Feed feed : FeedRepository2.getInstance().findFeeds(hash)) {
                    FileContent ad = (FileContent) feed
                            .getContent(hash);
                    if (ad == null)
                        continue;

                    /* Move again if it is not there already. */
                    File oldFile = ad.getLocalFile();
                    // A file whose parent already equals the marker directory is skipped, so
                    // repeating an import for the same list does not rename it again.
                    if (oldFile != null) {
                        File parentFile = oldFile.getParentFile();
                        if ((parentFile != null) && parentFile.equals(parent))
                            continue;
                    }

                    // The target keeps the content's own file name inside the marker directory.
                    File newFile = new File(parent, ad.getFileName());
                    // The content entry, the feed notification, `g.c` and AttachmentWatcher are
                    // updated only when the rename succeeds; after a failed rename the entry keeps
                    // its old local file.
                    if (FileChangeWatcher.getInstance().renameWithWatch(
                            oldFile, newFile)) {
                        ad.setLocalFile(newFile);
                        feed.notifyUpdate();
                        g.c(marker.getUID());
                        AttachmentWatcher.getInstance().addFile(newFile);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when a child was added to `detail`; with empty metadata, `detail` is left
     * untouched and false is returned.
     */
    public boolean a(am marker, CotEvent output,
            CotDetail detail) {
        String hashList = getMetaAttachmentList(marker);
        if (!FileSystemUtils.isEmpty(hashList)) {
            Log.d(TAG, "Processing: " + hashList);
            CotDetail attactments = new CotDetail(ATTACHMENT_LIST_NAME);
            attactments.setAttribute(HASHES_ATTRIBUTE, hashList);
            detail.addChild(attactments);
            return true;
        }
        return false;
    }

    public CommsMapComponent.d b(am marker, CotEvent evt,
            CotDetail detail) {
        String hashList = detail.getAttribute(HASHES_ATTRIBUTE);
        // A missing or empty attribute returns `d.d` without touching the marker. Otherwise the
        // metadata is overwritten before the move, so `getHashesFromMeta` already returns the new
        // list during and after it.
        if (!FileSystemUtils.isEmpty(hashList)) {
            marker.setMetaString(ATTACHMENT_LIST_NAME, hashList);
            this.downloadAttachments(marker,
                    hashList);
            return CommsMapComponent.d.a;
        }
        return CommsMapComponent.d.d;
    }
}
