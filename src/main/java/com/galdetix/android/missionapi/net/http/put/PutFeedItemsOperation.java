/*
 * Publishes feed items together with their files. For each FeedItemEntry, every listed file is
 * uploaded and added to the feed by hash; then, when isAddCot is set, the item's UID is added as
 * well. The results for all items go into one JSON object of type MissionItems, stored under
 * response_json.
 */
package com.galdetix.android.missionapi.net.http.put;

import android.content.Context;
import android.os.Bundle;

import atak.core.ClientException;
import atak.core.ServerException;

import talvator.datasync.ApiOperation;
import talvator.datasync.ApiRequest;
import talvator.datasync.FeedItemEntry;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the files of each item and adds them to the feed (and the item, when asked). The result
 * lists per item its UID, the feed's JSON after the item ("cotResponse"), and the file paths,
 * hashes and the feed's JSON after each file.
 */
public class PutFeedItemsOperation extends ApiOperation {

    @Override
    public void execute(Context context, ApiRequest request, Bundle output)
            throws ServerException, ClientException {
        PutFeedItemsRequest r = (PutFeedItemsRequest) request;
        try {
            JSONArray data = new JSONArray();
            for (FeedItemEntry e : r.getItems()) {
                JSONObject item = new JSONObject().put("uid", e.getUid());
                List<String> paths = e.getFileNames();
                List<String> hashes = e.getFileHashes();
                JSONArray responses = new JSONArray();
                // A null file list skips this loop and the file fields below.
                for (int i = 0; paths != null && i < paths.size(); i++) {
                    File file = new File(paths.get(i));
                    String hash = PutFeedFilesOperation.upload(r, file, null, null);
                    // The uploaded file's hash is checked against the recorded hash at the same
                    // index. For example, if the file was recorded as h1 but now hashes to h2, a
                    // ClientException stops the whole run right after that upload. Where no
                    // recorded hash exists for an index, the check is skipped.
                    if (hashes != null && i < hashes.size() && !hash.equals(hashes.get(i)))
                        throw new ClientException("Changed file: " + file, -1);
                    responses.put(PutFeedFilesOperation.addContents(r, "hashes", hash));
                }
                if (paths != null)
                    item.put("fileNames", new JSONArray(paths))
                            .put("fileHashes", new JSONArray(hashes))
                            .put("fileResponses", responses);
                if (r.isAddCot())
                    item.put("cotResponse", PutFeedFilesOperation.addContents(r, "uids",
                            e.getUid()));
                data.put(item);
            }
            output.putString("response_json", new JSONObject()
                    .put("type", "MissionItems").put("data", data).toString());
        } catch (JSONException e) {
            throw new ClientException(r.getTag() + ": " + e, -1);
        }
    }
}
