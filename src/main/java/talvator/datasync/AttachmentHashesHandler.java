package talvator.datasync;

import atak.core.CotDetailHandler;
import atak.core.FileHashUtils;

import com.galdetix.android.maps.MapItem;
import com.galdetix.comms.CommsMapComponent;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Import and export hashes corresponding to content attachments associated with a map item
 */
public class AttachmentHashesHandler extends CotDetailHandler {

    /* Map item metadata key for attachment hash list */
    public final static String HASHES_META_KEY = "attachmentHashes";

    /**
     * Handles the "attachments" detail element, which matches the element built by
     * buildAttachmentsDetail.
     */
    protected AttachmentHashesHandler() {
        super("attachments");
    }

    /**
     * Add file hashes as a sub-detail of the event
     * @param event Event to add hash detail to
     * @param files List of files to hash and add
     */
    public static void addFileHashes(CotEvent event, List<File> files) {
        List<String> hashes = new ArrayList<>(files.size());
        for (File file : files) {
            // Paths that are not regular files are skipped, so the hash list may be shorter than
            // the file list.
            if (FileSystemUtils.isFile(file))
                hashes.add(FileHashUtils.hash(file));
        }
        addHashDetail(event, hashes);
    }

    /**
     * Add a list of file hashes to a CoT event as a detail block
     *
     * @param event Event to add detail to
     * @param hashes Hashes to add
     */
    public static void addHashDetail(CotEvent event, List<String> hashes) {
        // No detail is added for an empty or null list, so receivers never see an empty
        // attachments element.
        if (FileSystemUtils.isEmpty(hashes))
            return;
        event.getDetail().addChild(buildAttachmentsDetail(hashes));
    }

    /**
     * Build a detail block for a list of file hashes
     * This will look like: 
     * <pre>
     * <attachments>
     *     <hash>[HASH]</hash>
     *     ...
     * </attachments>
     * </pre>
     * @param hashes List of hashes
     * @return CoT detail block
     */
    public static CotDetail buildAttachmentsDetail(List<String> hashes) {
        CotDetail attachments = new CotDetail("attachments");
        for (String hash : hashes) {
            CotDetail hashDetail = new CotDetail("hash");
            hashDetail.setInnerText(hash);
            attachments.addChild(hashDetail);
        }
        return attachments;
    }

    @Override
    public boolean toCotDetail(MapItem item,
            CotEvent event, CotDetail root) {
        ArrayList<String> hashes = item.getMetaStringArrayList(
                HASHES_META_KEY);
        // Returning false means this item has no attachment detail to write.
        if (FileSystemUtils.isEmpty(hashes))
            return false;
        addHashDetail(event, hashes);
        return true;
    }

    @Override
    public CommsMapComponent.ImportResult toItemMetadata(MapItem item,
            CotEvent event, CotDetail root) {
        List<CotDetail> attChildren = root.getChildren();
        ArrayList<String> hashes = new ArrayList<>(attChildren.size());
        for (CotDetail child : attChildren) {
            // Only "hash" children are read; other elements are ignored, and an empty result
            // leaves existing metadata untouched.
            if (child.getElementName().equals("hash"))
                hashes.add(child.getInnerText());
        }
        if (!hashes.isEmpty())
            item.setMetaStringArrayList(HASHES_META_KEY, hashes);
        return CommsMapComponent.ImportResult.SUCCESS;
    }
}
