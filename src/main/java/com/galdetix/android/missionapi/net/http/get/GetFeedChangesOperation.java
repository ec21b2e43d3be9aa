/*
 * Fetches a feed's change list as text through getGZip and stores it under "response_json" without
 * parsing it. An HttpException keeps its status code in the ConnectionException it becomes, and
 * any other failure is reported with status -1. Both paths log the feed name before rethrowing.
 */
package com.galdetix.android.missionapi.net.http.get;

import android.content.Context;
import android.os.Bundle;

import atak.core.ConnectionException;
import atak.core.HttpException;

import talvator.datasync.ApiOperation;
import talvator.datasync.ApiRequest;

import com.galdetix.coremap.log.Log;

/**
 * Returns the changes of a feed
 */
public class GetFeedChangesOperation extends ApiOperation {

    private static final String TAG = "GetFeedChangesOperation";

    @Override
    public void execute(Context context, ApiRequest request,
            Bundle response) throws ConnectionException {
        try {
            response.putString("response_json",
                    this.getGZip(request));
        } catch (HttpException e) {
            Log.e(TAG, "Failed to get feed changes: "
                    + request.getFeedName(), e);
            throw new ConnectionException(e.getMessage(),
                    e.getStatusCode());
        } catch (Exception e) {
            Log.e(TAG, "Failed to get feed changes: "
                    + request.getFeedName(), e);
            throw new ConnectionException(e.getMessage(), -1);
        }
    }
}
