package talvator.datasync;

/**
 * Marks the interfaces through which the plug-in asks for feed operations
 */
public interface FeedApi extends RequestCallback {
}
