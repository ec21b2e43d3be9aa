/*
 * Fetches the server's contact list and stores the body returned by getGZip in the response bundle
 * under "response_json". On failure it logs the request's feed name and rethrows a
 * ConnectionException: an HttpException keeps its status code, and any other exception gets -1.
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

public class GetServerContactsOperation extends ApiOperation {

    private static final String TAG = "GetServerContactsOperation";

    @Override
    protected void execute(Context context, ApiRequest request,
            Bundle response) throws DataException, ConnectionException {
        try {
            response.putString("response_json",
                    this.getGZip(request));
        } catch (HttpException e) {
            Log.e(TAG, "Failed to get contacts: "
                    + request.getFeedName(), e);
            // This catch must stay ahead of the general Exception catch so that HTTP failures keep
            // their status code.
            throw new ConnectionException(e.getMessage(),
                    e.getStatusCode());
        } catch (Exception e) {
            Log.e(TAG, "Failed to get contacts: "
                    + request.getFeedName(), e);
            throw new ConnectionException(e.getMessage(), -1);
        }
    }
}
