package talvator.datasync;

/**
 * Implementations receive each change together with its response content.
 */
public interface ItemChangeListener extends Listener {
    /**
     * Notify the listener of a change to an API resource
     * @param item API item
     * @param response response content
     */
    void onItemChanged(ApiRequest item, ApiResponse response);
}
