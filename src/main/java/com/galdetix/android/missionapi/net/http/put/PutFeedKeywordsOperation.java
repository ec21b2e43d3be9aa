/*
 * Sends a PutFeedKeywordsRequest with PUT, its hashtags wrapped in a JSONArray and printed as the
 * JSON body. ApiOperation.serverRequest supplies the endpoint, the status checks and the answer
 * handling.
 */
package com.galdetix.android.missionapi.net.http.put;

import android.content.Context;
import android.os.Bundle;

import atak.core.ClientException;
import atak.core.ServerException;

import talvator.datasync.ApiOperation;
import talvator.datasync.ApiRequest;
import talvator.datasync.HttpMethod;

import org.json.JSONArray;

/**
 * Sends the hashtags of a feed or content (JSON array of strings)
 */
public class PutFeedKeywordsOperation extends ApiOperation {

    @Override
    public void execute(Context context, ApiRequest request, Bundle output)
            throws ServerException, ClientException {
        serverRequest(request, HttpMethod.PUT, new JSONArray(
                ((PutFeedKeywordsRequest) request).getHashtags()).toString(),
                output);
    }
}
