/*
 * Sends a PutFeedLogsRequest with PUT, using the request's logs array as the JSON body. A
 * JSONException while building that array is rethrown as DataException, so it shows up as a data
 * error before any connection is opened.
 */
package com.galdetix.android.missionapi.net.http.put;

import android.content.Context;
import android.os.Bundle;

import atak.core.ClientException;
import atak.core.DataException;
import atak.core.ServerException;

import talvator.datasync.ApiOperation;
import talvator.datasync.ApiRequest;
import talvator.datasync.HttpMethod;

import org.json.JSONException;

/**
 * Sends a feed's new or changed log entries (JSON array)
 */
public class PutFeedLogsOperation extends ApiOperation {

    @Override
    public void execute(Context context, ApiRequest request, Bundle output)
            throws ServerException, ClientException, DataException {
        try {
            serverRequest(request, HttpMethod.PUT, ((PutFeedLogsRequest) request)
                    .getLogsJSON().toString(), output);
        } catch (JSONException e) {
            throw new DataException("Failed to write logs", e);
        }
    }
}
