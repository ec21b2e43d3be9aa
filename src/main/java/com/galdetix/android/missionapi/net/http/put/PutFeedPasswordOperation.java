/*
 * Runs a PutFeedPasswordRequest against its endpoint with no body. A password reported by
 * hasPassword picks PUT, and a null or empty one picks DELETE; ApiOperation.serverRequest handles
 * the rest.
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
 * Sets a feed's password (PUT), or clears it (DELETE) when the request has none
 */
public class PutFeedPasswordOperation extends ApiOperation {

    @Override
    public void execute(Context context, ApiRequest request, Bundle output)
            throws ServerException, ClientException {
        serverRequest(request, ((PutFeedPasswordRequest) request).hasPassword()
                ? HttpMethod.PUT : HttpMethod.DELETE, output);
    }
}
