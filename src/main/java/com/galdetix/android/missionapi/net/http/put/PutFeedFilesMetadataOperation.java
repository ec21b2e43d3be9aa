/*
 * Adds files already on the server to a PutFeedFilesMetadataRequest's feed, with nothing uploaded.
 * It sends one PUT per file through PutFeedFilesOperation.addContents, using the key "hashes".
 */
package com.galdetix.android.missionapi.net.http.put;

import android.content.Context;
import android.os.Bundle;

import atak.core.ClientException;
import atak.core.ServerException;

import talvator.datasync.ApiOperation;
import talvator.datasync.ApiRequest;

import com.galdetix.android.missionapi.model.json.FileContent;

import java.util.ArrayList;

/**
 * Adds files already on the server to the feed, by hash. The result holds the feed's JSON after
 * each file under "response_json" and the hashes under "response_hashes".
 */
public class PutFeedFilesMetadataOperation extends ApiOperation {

    @Override
    public void execute(Context context, ApiRequest request, Bundle output)
            throws ServerException, ClientException {
        ArrayList<String> feeds = new ArrayList<>();
        ArrayList<String> hashes = new ArrayList<>();
        for (FileContent c : ((PutFeedFilesMetadataRequest) request).getContents()) {
            // Each file is its own server call. If one throws, the loop stops and neither list is
            // put in the output, even though earlier files were already added to the feed.
            feeds.add(PutFeedFilesOperation.addContents(request, "hashes",
                    c.getHash()));
            hashes.add(c.getHash());
        }
        output.putStringArrayList("response_json", feeds);
        // Index i of both lists refers to the same file.
        output.putStringArrayList("response_hashes", hashes);
    }
}
