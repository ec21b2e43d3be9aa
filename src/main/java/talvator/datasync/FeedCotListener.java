package talvator.datasync;

/**
 * Marks the views that show the map items (CoT) of a feed
 */
public interface FeedCotListener extends Listener {
}
