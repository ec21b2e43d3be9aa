package com.galdetix.android.missionapi.net.http.get;

import android.content.Context;
import android.os.Bundle;

import atak.core.ConnectionException;
import atak.core.HttpException;

import talvator.datasync.ApiOperation;
import talvator.datasync.ApiRequest;

import com.galdetix.coremap.log.Log;

/**
 * Operation that returns a list of available feeds
 */
public class GetFeedsListOperation extends ApiOperation {

    private static final String TAG = "GetFeedsListOperation";

    /**
     * Execute get feeds list operation
     * @param context the context
     * @param request api request
     * @param response api response
     * @throws ConnectionException if the request fails
     */
    @Override
    public void execute(Context context, ApiRequest request,
            Bundle response) throws ConnectionException {

        // Callers read the result from "response_json". Any failure is logged with the feed name
        // and rethrown as a ConnectionException.
        try {
            response.putString("response_json",
                    this.getGZip(request));
        } catch (HttpException e) {
            Log.e(TAG, "Failed to get feed list: "
                    + request.getFeedName(), e);
            // The server's HTTP status is forwarded. This catch has to come before the general
            // one, or it would never be reached.
            throw new ConnectionException(e.getMessage(),
                    e.getStatusCode());
        } catch (Exception e) {
            Log.e(TAG, "Failed to get feed list: "
                    + request.getFeedName(), e);
            // -1 signals a failure with no HTTP status attached.
            throw new ConnectionException(e.getMessage(), -1);
        }
    }

}
