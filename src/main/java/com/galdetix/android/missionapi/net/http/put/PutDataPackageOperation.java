/*
 * Uploads a package file for a PutDataPackageRequest. execute takes the path from the request and
 * hands it to publish. publish POSTs the file as application/zip to the request's endpoint and
 * writes the body and status code into the output bundle.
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

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Uploads a package file (zip) to the request's endpoint. A 409 answer (conflict) is a result,
 * not an error: its body lists the conflicting changes.
 */
public class PutDataPackageOperation extends ApiOperation {

    @Override
    public void execute(Context context, ApiRequest request, Bundle output)
            throws ServerException, ClientException {
        // The cast throws ClassCastException for any other request type.
        publish(request, ((PutDataPackageRequest) request).getPackagePath(),
                output);
    }

    /**
     * Upload the package at the path
     */
    public void publish(ApiRequest request, String path, Bundle output)
            throws ServerException, ClientException {
        HttpResponse resp;
        try {
            resp = send(request, request.getRequestEndpoint(), HttpMethod.POST,
                    "application/zip", new File(path));
        } catch (IOException e) {
            // An I/O failure becomes a ServerException with code -1 and the request's tag in the
            // message.
            throw new ServerException(request.getTag() + " failed: " + e, -1);
        }
        // Skipping checkStatus for 409 is what lets the conflict body reach response_json instead
        // of raising an error.
        if (resp.getStatusCode() != HttpURLConnection.HTTP_CONFLICT)
            checkStatus(request, resp);
        output.putString("response_json", resp.getBody());
        output.putInt(PARAM_STATUSCODE, resp.getStatusCode());
    }
}
