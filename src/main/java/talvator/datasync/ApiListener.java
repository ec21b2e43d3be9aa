/*
 * Adds one callback, onError, which receives the failed request together with an error code and a
 * message.
 */
package talvator.datasync;

import com.foxykeep.datadroid.requestmanager.Request;

/**
 * Receives the response of an API request, or the error when the request could not be run.
 */
public interface ApiListener extends ApiResponseListener {

    void onError(Request request, String errorCode, String msg);
}
