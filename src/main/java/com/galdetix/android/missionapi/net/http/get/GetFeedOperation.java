package com.galdetix.android.missionapi.net.http.get;

import android.content.Context;
import android.os.Bundle;

import atak.core.ConnectionException;
import atak.core.HttpException;

import talvator.datasync.ApiOperation;
import talvator.datasync.ApiRequest;

import com.galdetix.coremap.log.Log;

/**
 * Returns the content/features of a specific feed
 */
public class GetFeedOperation extends ApiOperation {

    private static final String TAG = "GetFeedOperation";

    /**
     * Execute get feed contents operation
     * @param context the context
     * @param request the request
     * @param response the response bundle
     * @throws ConnectionException if the request fails
     */
    @Override
    public void execute(Context context, ApiRequest request,
            Bundle response) throws ConnectionException {
        // Every failure is rethrown as a ConnectionException, so callers handle a single type. The
        // body is stored under "response_json" only when the fetch succeeds.
        try {
            response.putString("response_json",
                    this.getGZip(request));
        } catch (HttpException e) {
            Log.e(TAG, "Failed to get feed: "
                    + request.getFeedName(), e);
            // This keeps the server's HTTP status for the caller. The catch must stay above the
            // general catch, which would otherwise absorb it.
            throw new ConnectionException(e.getMessage(),
                    e.getStatusCode());
        } catch (Exception e) {
            Log.e(TAG, "Failed to get feed: "
                    + request.getFeedName(), e);
            // -1 marks a failure that produced no HTTP status code.
            throw new ConnectionException(e.getMessage(), -1);
        }
    }
}
