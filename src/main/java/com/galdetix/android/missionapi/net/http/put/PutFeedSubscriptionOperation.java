/*
 * Subscribes to a feed or unsubscribes from it on the server, using PUT for a subscribe request
 * and DELETE otherwise, and copies the response body into the output bundle under "response_json".
 * A 401 or 403 keeps its real status code. Any other status is rewritten to 201 for a subscribe or
 * 200 for an unsubscribe.
 */
package com.galdetix.android.missionapi.net.http.put;

import android.content.Context;
import android.os.Bundle;

import atak.core.ClientException;
import atak.core.HttpResponse;
import atak.core.ServerException;

import talvator.datasync.ApiOperation;
import talvator.datasync.ApiRequest;
import talvator.datasync.HttpMethod;

import java.net.HttpURLConnection;

public class PutFeedSubscriptionOperation extends ApiOperation {

    private static final String TAG = "PutFeedSubscriptionOperation";

    @Override
    public void execute(Context context, ApiRequest req, Bundle output)
            throws ServerException, ClientException {
        // The cast fails with a ClassCastException if the queue passes any other request type.
        PutFeedSubscriptionRequest r = (PutFeedSubscriptionRequest) req;
        HttpMethod m = r.isSubscribe() ? HttpMethod.PUT : HttpMethod.DELETE;
        serverRequest(r, m, output);
    }

    @Override
    protected void onServerResponse(ApiRequest req, HttpResponse resp,
            Bundle output) throws Exception {
        PutFeedSubscriptionRequest r = (PutFeedSubscriptionRequest) req;
        int code = resp.getStatusCode();
        // Only these two codes skip the status rewrite, so for example a 500 on a subscribe is
        // reported as 201.
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED
                || code == HttpURLConnection.HTTP_FORBIDDEN) {
            output.putString("response_json", resp.getBody());
        } else {
            // Override success to match subscription action
            resp.setStatusCode(r.isSubscribe() ? HttpURLConnection.HTTP_CREATED
                    : HttpURLConnection.HTTP_OK);
            output.putString("response_json", resp.getBody());
        }
    }
}
