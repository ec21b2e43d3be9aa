package com.galdetix.android.missionapi.net.http.get;

import android.content.Context;
import android.os.Bundle;

import atak.core.ConnectionException;
import atak.core.HttpException;

import talvator.datasync.ApiOperation;
import talvator.datasync.ApiRequest;

import com.galdetix.coremap.log.Log;

/**
 * Operation used to get the current user role of a feed
 */
public class GetFeedRoleOperation extends ApiOperation {
    private static final String TAG = "GetFeedRoleOperation";

    /**
     * Execute the get feed roles operation
     * @param context the context
     * @param request the request
     * @param response the response bundle
     * @throws ConnectionException if the request fails
     */
    @Override
    public void execute(Context context, ApiRequest request,
            Bundle response) throws ConnectionException {
        // Any failure surfaces as a ConnectionException. The feed name is logged here because the
        // rethrown exception does not carry it.
        try {
            response.putString("response_json",
                    this.getGZip(request));
        } catch (HttpException e) {
            Log.e(TAG, "Failed to get feed role: "
                    + request.getFeedName(), e);
            // This passes the server's HTTP status through. Keep this catch ahead of the general
            // Exception catch so the status is not lost.
            throw new ConnectionException(e.getMessage(),
                    e.getStatusCode());
        } catch (Exception e) {
            Log.e(TAG, "Failed to get feed role: "
                    + request.getFeedName(), e);
            // -1 stands in when no HTTP status is available.
            throw new ConnectionException(e.getMessage(), -1);
        }
    }
}
