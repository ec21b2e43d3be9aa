package talvator.datasync;

/**
 * Marks the listeners told the results of feed requests
 */
public interface Listener {
}
