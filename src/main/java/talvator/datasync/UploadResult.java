package talvator.datasync;

import android.os.Bundle;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.net.http.put.PutFeedFilesMetadataRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedFilesRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * A response from the server for a PutFeedFiles(Metadata)Request.
 * This object contains all the JSON feeds the server responded with, which contains metadata for the uploaded archive.
 * It also contains the list of hashes stored under "response_hashes".
 */
public class UploadResult extends ApiResponse {

    private static final String TAG = "PutFeedFilesResponse";

    private final List<String> hashes;
    private final List<Feed> feeds;

    /** The total number of feeds we are expecting in the response. */
    private final int expectedCount;

    public UploadResult(ApiRequest request, Bundle response, int httpStatus) {
        super(request, response, httpStatus);

        // Only the two upload request types set an expected count. Any other request leaves it at
        // 0, which isSuccess always rejects.
        if (request instanceof PutFeedFilesRequest)
            expectedCount = ((PutFeedFilesRequest) request).getFiles().size();
        else if (request instanceof PutFeedFilesMetadataRequest)
            expectedCount = ((PutFeedFilesMetadataRequest) request).getContents().size();
        else
            expectedCount = 0;

        final ArrayList<String> feedJsonList = response.getStringArrayList("response_json");
        if (feedJsonList != null) {
            this.feeds = new ArrayList<>(feedJsonList.size());
            for (String json : feedJsonList) {
                // Entries that parse to null are dropped, so one bad entry leaves fewer feeds than
                // hashes and the upload counts as failed.
                Feed feed = PublishQueue.parseFeed(request, json);
                if (feed != null)
                    this.feeds.add(feed);
            }
        } else
            this.feeds = new ArrayList<>();

        // The hashes are read from "response_hashes" rather than from the response JSON
        this.hashes = response.getStringArrayList("response_hashes");
    }

    @Override
    public Feed getFeed() {
        // Returns the last parsed feed and throws when no feed parsed.
        return this.feeds.get(this.feeds.size() - 1);
    }

    @Override
    public boolean isSuccess() {
        // Success needs HTTP 200 and exactly one feed and one hash per item sent. For example, 3
        // files sent with 3 feeds and 3 hashes passes, but 2 parsed feeds fails.
        return this.httpStatus == 200
                && this.hashes != null
                && this.feeds != null
                && this.feeds.size() == this.hashes.size()
                && this.hashes.size() == this.expectedCount
                && this.expectedCount > 0;
    }

    public List<Feed> getFeeds() {
        return feeds;
    }

    public List<String> getHashes() {
        return hashes;
    }
}
