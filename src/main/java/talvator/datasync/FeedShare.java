package talvator.datasync;

/**
 * Shares feeds on the map overlay
 */
public class FeedShare {
}
