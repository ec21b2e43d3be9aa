package talvator.datasync;

/**
 * Sends an API request and reports its outcome to the given listener.
 */
public interface RequestSubmitter {

    void submit(ApiRequest request, ApiListener listener);
}
