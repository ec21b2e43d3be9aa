/*
 * Sends a PutFeedRequest with PUT, using as the body the feed JSON that was fixed when the request
 * was built. ApiOperation.serverRequest supplies the endpoint, the status checks and the output
 * bundle.
 */
package com.galdetix.android.missionapi.net.http.put;

import android.content.Context;
import android.os.Bundle;

import atak.core.ClientException;
import atak.core.ServerException;

import talvator.datasync.ApiOperation;
import talvator.datasync.ApiRequest;
import talvator.datasync.HttpMethod;

/**
 * Creates or updates a feed on its server
 */
public class PutFeedOperation extends ApiOperation {

    @Override
    public void execute(Context context, ApiRequest request, Bundle output)
            throws ServerException, ClientException {
        serverRequest(request, HttpMethod.PUT,
                ((PutFeedRequest) request).getBody(), output);
    }
}
