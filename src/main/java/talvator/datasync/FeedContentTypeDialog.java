/*
 * Lets the user choose a content type for one file in a feed. The constructor shows the file's
 * title and current content and MIME types and registers the dialog as its own listener. On a
 * selection it sends an updated resource reference to the sync manager and then copies the new
 * types onto the local file record.
 */
package talvator.datasync;

import android.util.Pair;

import atak.core.S8;

import com.galdetix.android.filesystem.ResourceFile;
import com.galdetix.android.missionapi.model.json.Feed;

public class FeedContentTypeDialog extends ContentTypeDialog implements ContentTypeDialog.Listener{
    private final Feed feed;
    private final com.galdetix.android.missionapi.model.json.FileContent item;

    public FeedContentTypeDialog(Feed feed, com.galdetix.android.missionapi.model.json.FileContent item) {
        this.feed = feed;
        this.item = item;
        a(com.galdetix.android.datasync.plugin.R.drawable.ic_edit);
        a(com.galdetix.android.datasync.plugin.R.string.set_content_type, new Object[0]);
        b(item.getTitle());
        setContentType(item.getContentType());
        setMimeType(item.mimeType);
        setListener(this);
    }



    @Override
    public void a() {
        super.a(true);
    }

    @Override
    public void onContentTypeSelected(String mime, S8 drawable) {
        Pair<String, String> fileAndMime = drawable.getContentMIME();
        // Nothing is sent or changed without a content/MIME pair or a feed. The pair's first value
        // becomes contentType and its second becomes mimeType, in that order in ResourceFile too.
        if (fileAndMime != null && feed != null) {
            ResourceRef upload = new ResourceRef(
                    item.getHash(), new ResourceFile(item.getFilePath(), fileAndMime.second, fileAndMime.first));
            DataSyncUtils.getSyncManager().updateResource(feed, upload);
            item.contentType = fileAndMime.first;
            item.mimeType = fileAndMime.second;
        }
    }
}
