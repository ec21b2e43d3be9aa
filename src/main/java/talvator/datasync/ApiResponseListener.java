/*
 * Callback contract handing a sent request back together with its response.
 */
package talvator.datasync;

/**
 * Receives the response of an API request sent with this listener.
 */
public interface ApiResponseListener {

    void onResponse(ApiRequest request, ApiResponse response);
}
