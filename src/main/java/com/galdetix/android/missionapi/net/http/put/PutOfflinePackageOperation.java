/*
 * Uploads an offline package by passing the request's package path to the publish method inherited
 * from PutDataPackageOperation, which carries out the upload and fills the output bundle.
 */
package com.galdetix.android.missionapi.net.http.put;

import android.content.Context;
import android.os.Bundle;

import atak.core.ClientException;
import atak.core.ServerException;

import talvator.datasync.ApiRequest;

public class PutOfflinePackageOperation extends PutDataPackageOperation {

    private static final String TAG = "PutOfflinePackageOperation";

    @Override
    public void execute(Context context, ApiRequest request, Bundle output)
            throws ServerException, ClientException {
        PutOfflinePackageRequest r = (PutOfflinePackageRequest) request;
        publish(r, r.getPackagePath(), output);
    }

}
