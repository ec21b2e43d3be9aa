/*
 * Callbacks for feed file work: each method gets the feed and the request object for one file
 * download, attachment download, removal, upload or metadata update, so a listener can follow that
 * operation.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.net.http.delete.DeleteFeedFilesRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedAttachmentRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedFileRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedFilesMetadataRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedFilesRequest;

import java.util.List;

/**
 * Listener for feed file downloads, uploads and removals
 */
public interface FileListener extends Listener {

    void onGetFeedFile(Feed feed, GetFeedFileRequest request);

    void onGetFeedAttachment(Feed feed, GetFeedAttachmentRequest request);

    /**
     * Besides the removal request, the listener gets the hashes of the removed files, the same
     * form HandlerContext.removeFiles takes.
     */
    void onDeleteFeedFiles(Feed feed, DeleteFeedFilesRequest request,
            List<String> hashes);

    void onPutFeedFiles(Feed feed, PutFeedFilesRequest request);

    void onPutFeedFilesMetadata(Feed feed,
            PutFeedFilesMetadataRequest request);
}
