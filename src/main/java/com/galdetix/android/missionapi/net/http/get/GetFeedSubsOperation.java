package com.galdetix.android.missionapi.net.http.get;

import android.content.Context;
import android.os.Bundle;

import atak.core.ConnectionException;
import atak.core.HttpException;

import talvator.datasync.ApiOperation;
import talvator.datasync.ApiRequest;

import com.galdetix.coremap.log.Log;

/**
 * Execute the get feed subscriptions operation
 */
public class GetFeedSubsOperation extends ApiOperation {

    private static final String TAG = "GetFeedSubsOperation";

    /**
     * Execute get feed subscriptions operation
     * @param context context
     * @param request request
     * @param response response
     * @throws ConnectionException if the request fails
     */
    @Override
    public void execute(Context context, ApiRequest request,
            Bundle response) throws ConnectionException {
        // The response bundle only gains "response_json" on success. Every error becomes a
        // ConnectionException after the feed name is logged.
        try {
            response.putString("response_json",
                    this.getGZip(request));
        } catch (HttpException e) {
            Log.e(TAG, "Failed to get feed users: "
                    + request.getFeedName(), e);
            // The HTTP status from the server is preserved. This clause must precede the catch-all
            // so it still runs.
            throw new ConnectionException(e.getMessage(),
                    e.getStatusCode());
        } catch (Exception e) {
            Log.e(TAG, "Failed to get feed users: "
                    + request.getFeedName(), e);
            // The status is -1 because a non-HTTP failure has no status code.
            throw new ConnectionException(e.getMessage(), -1);
        }
    }
}
