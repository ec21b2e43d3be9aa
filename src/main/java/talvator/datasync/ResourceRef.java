/*
 * Pairs a local resource with its hash and turns it into a feed change request that adds the file
 * to a feed.
 */
package talvator.datasync;

import com.galdetix.android.filesystem.ResourceFile;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FileContent;

import java.io.File;

/**
 * A local file to publish, with its hash
 */
public class ResourceRef {

    private final String hash;
    private final ResourceFile resource;

    public ResourceRef(String hash, ResourceFile resource) {
        this.hash = hash;
        this.resource = resource;
    }

    public String getHash() {
        return hash;
    }

    public ResourceFile getResource() {
        return resource;
    }

    /**
     * The request adding the file to a feed
     */
    public ContentRequest toContentRequest(Feed feed) {
        File file = new File(resource.b());
        FileContent fc = new FileContent(feed);
        // The hash serves as both the content UID and the content hash, so the same file always
        // maps to the same content.
        fc.uid = hash;
        fc.hash = hash;
        fc.name = file.getName();
        fc.mimeType = resource.getMimeType();
        fc.contentType = resource.getContentType();
        // Name and size are read from the file on disk now; a missing file gives size 0.
        fc.size = file.length();
        fc.setLocalFile(file);
        return new ContentRequest(feed, new ContentFeedChange(feed, fc), fc.name);
    }
}
