// Stand-in for the host map application (not part of the plug-in): runs a SimpleHttpRequest against its server.
package com.galdetix.android.http.rest.operation;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.galdetix.android.http.rest.request.SimpleHttpRequest;

import org.json.JSONObject;

public class SimpleHttpOperation extends NetworkOperation {

    public static final String PARAM_REQUEST = "com.galdetix.android.http.rest.SIMPLE_HTTP_REQUEST";
    public static final String PARAM_RESPONSE = "com.galdetix.android.http.rest.SIMPLE_HTTP_RESPONSE";

    @Override
    public Bundle execute(Context context, Request request) throws Exception {
        SimpleHttpRequest r = SimpleHttpRequest.a(new JSONObject(request.r(PARAM_REQUEST)));
        return http(r.getMethod(), r.getUrl(), r.getBody(), PARAM_RESPONSE);
    }
}
