/*
 * Uploads files and adds them to a feed in two steps per file. First, upload hashes the file
 * locally and POSTs its bytes to api/files, with the hash, name, types and device UID as query
 * parameters. Then addContents PUTs the hash to the feed's contents path. execute runs this for
 * every file of a PutFeedFilesRequest, while publish does it for one file and keeps no result.
 * PutFeedFilesMetadataOperation and PutFeedItemsOperation reuse the two static helpers.
 */
package com.galdetix.android.missionapi.net.http.put;

import android.content.Context;
import android.os.Bundle;

import atak.core.ClientException;
import atak.core.FileHashUtils;
import atak.core.ServerException;

import talvator.datasync.ApiOperation;
import talvator.datasync.ApiRequest;
import talvator.datasync.EndpointBuilder;
import talvator.datasync.HttpMethod;

import com.galdetix.android.filesystem.ResourceFile;
import com.galdetix.android.maps.MapView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads files to the server (stored by their hash) and adds them to the feed. The result holds
 * the feed's JSON after each file under "response_json" and the hashes under "response_hashes".
 */
public class PutFeedFilesOperation extends ApiOperation {

    @Override
    public void execute(Context context, ApiRequest request, Bundle output)
            throws ServerException, ClientException {
        ArrayList<String> feeds = new ArrayList<>();
        ArrayList<String> hashes = new ArrayList<>();
        for (ResourceFile rf : ((PutFeedFilesRequest) request).getFiles()) {
            // The upload must finish before addContents, because the feed is given only the hash
            // that the upload returned.
            String hash = upload(request, new File(rf.b()), rf.getMimeType(),
                    rf.getContentType());
            // Both lists are filled in the same order, so feeds.get(i) and hashes.get(i) belong to
            // the same file. An exception stops the loop, and no output is written.
            feeds.add(addContents(request, "hashes", hash));
            hashes.add(hash);
        }
        output.putStringArrayList("response_json", feeds);
        output.putStringArrayList("response_hashes", hashes);
    }

    /**
     * Upload a file to the request's server and add it to the request's feed
     */
    public static void publish(Context context, ApiRequest request, ResourceFile file)
            throws ServerException, ClientException {
        // The feed JSON returned by addContents is dropped here.
        addContents(request, "hashes", upload(request, new File(file.b()),
                file.getMimeType(), file.getContentType()));
    }

    /**
     * Upload a file to the request's server
     *
     * @return Hash of the file
     */
    static String upload(ApiRequest request, File file, String mimeType,
            String contentType) throws ServerException, ClientException {
        // The hash is computed before sending, so it serves both as a query parameter of the
        // upload and as the value returned to callers.
        String hash = FileHashUtils.hash(file);
        sendChecked(request, new EndpointBuilder("api/files")
                        .addQueryParam("hash", hash)
                        .addQueryParam("name", file.getName())
                        .addQueryParam("mimeType", mimeType)
                        .addQueryParam("contentType", contentType)
                        .addQueryParam("creatorUid", MapView.getDeviceUid())
                        .toString(),
                HttpMethod.POST, "application/octet-stream", file);
        return hash;
    }

    /**
     * Add contents already on the server to the request's feed
     *
     * @param key "hashes" for files, "uids" for map items
     * @return The feed's JSON after the addition
     */
    static String addContents(ApiRequest request, String key, String... ids)
            throws ServerException, ClientException {
        try {
            // For example, key "hashes" with one id "h1" gives the body {"hashes":["h1"]}; several
            // ids all go into the one array.
            String body = new JSONObject().put(key, new JSONArray(Arrays.asList(ids)))
                    .toString();
            return sendChecked(request, new EndpointBuilder("api/missions")
                            .addPath(request.getFeedName()).addPath("contents")
                            .addQueryParam("creatorUid", MapView.getDeviceUid())
                            .toString(), HttpMethod.PUT, "application/json",
                    body.getBytes(StandardCharsets.UTF_8)).getBody();
        } catch (org.json.JSONException e) {
            // A failure while building the JSON is reported as a ClientException with code -1,
            // carrying the request's tag.
            throw new ClientException(request.getTag() + ": " + e, -1);
        }
    }
}
