package talvator.datasync;

/**
 * Sends an API request to its mission server.
 */
public interface MissionApiClient {

    /**
     * @return True if the request was sent
     */
    boolean execute(ApiRequest request);
}
