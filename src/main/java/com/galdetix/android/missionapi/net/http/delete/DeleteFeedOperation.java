/*
 * Runs a feed deletion by passing the request to serverRequest with the DELETE method; the request
 * supplies the URL and the shared helper fills the output bundle.
 */
package com.galdetix.android.missionapi.net.http.delete;

import android.content.Context;
import android.os.Bundle;

import atak.core.ClientException;
import atak.core.ServerException;

import talvator.datasync.ApiOperation;
import talvator.datasync.ApiRequest;
import talvator.datasync.HttpMethod;

/**
 * Deletes a feed from its server
 */
public class DeleteFeedOperation extends ApiOperation {

    @Override
    public void execute(Context context, ApiRequest request, Bundle output)
            throws ServerException, ClientException {
        serverRequest(request, HttpMethod.DELETE, output);
    }
}
