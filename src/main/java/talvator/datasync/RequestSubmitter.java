/*
 * Contract for sending an API request with a listener for its response.
 */
package talvator.datasync;

/**
 * Sends an API request and reports its outcome to the given listener.
 */
public interface RequestSubmitter {

    boolean submit(ApiRequest request, ApiResponseListener listener);
}
