/*
 * Fetches this device's feed invitations as text through getGZip and stores it under
 * "response_json" as received, with no parsing. Failures are logged first. They are then rethrown
 * as ConnectionException, carrying the HTTP status of an HttpException, or -1 for any other
 * failure.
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
 * Returns the feed invitations of this device on a server
 */
public class GetFeedInvitesOperation extends ApiOperation {

    private static final String TAG = "GetFeedInvitesOperation";

    @Override
    public void execute(Context context, ApiRequest request,
            Bundle response) throws ConnectionException {
        try {
            response.putString("response_json",
                    this.getGZip(request));
        } catch (HttpException e) {
            Log.e(TAG, "Failed to get feed invites: "
                    + request.getFeedName(), e);
            throw new ConnectionException(e.getMessage(),
                    e.getStatusCode());
        } catch (Exception e) {
            Log.e(TAG, "Failed to get feed invites: "
                    + request.getFeedName(), e);
            throw new ConnectionException(e.getMessage(), -1);
        }
    }
}
