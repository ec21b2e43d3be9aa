/*
 * Retrieves the server's groups and puts the body returned by getGZip into the response bundle as
 * "response_json". A failure is logged with the request's feed name and turned into a
 * ConnectionException: the HttpException branch passes on its status code, and every other
 * exception is reported with -1.
 */
package com.galdetix.android.missionapi.net.http.get;

import android.content.Context;
import android.os.Bundle;

import atak.core.ConnectionException;
import atak.core.DataException;
import atak.core.HttpException;

import talvator.datasync.ApiOperation;
import talvator.datasync.ApiRequest;

import com.galdetix.coremap.log.Log;

/**
 * Retrieves the groups from the server
 */
public class GetServerGroupsOperation extends ApiOperation {

    private static final String TAG = "GetServerGroupsOperation";

    @Override
    protected void execute(Context context, ApiRequest request,
            Bundle response) throws DataException, ConnectionException {
        try {
            response.putString("response_json",
                    this.getGZip(request));
        } catch (HttpException e) {
            Log.e(TAG, "Failed to get groups: "
                    + request.getFeedName(), e);
            // Keeping this catch before the Exception catch preserves the HTTP status code.
            throw new ConnectionException(e.getMessage(),
                    e.getStatusCode());
        } catch (Exception e) {
            Log.e(TAG, "Failed to get groups: "
                    + request.getFeedName(), e);
            throw new ConnectionException(e.getMessage(), -1);
        }
    }
}
