/*
 * Sends a PutFeedRoleRequest with PUT and no body. The client UID and the role travel in the
 * endpoint's query, and ApiOperation.serverRequest handles the status and the answer.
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
 * Sets the role of a user in a feed
 */
public class PutFeedRoleOperation extends ApiOperation {

    @Override
    public void execute(Context context, ApiRequest request, Bundle output)
            throws ServerException, ClientException {
        serverRequest(request, HttpMethod.PUT, output);
    }
}
