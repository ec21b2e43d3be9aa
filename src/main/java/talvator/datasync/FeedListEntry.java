package talvator.datasync;

/**
 * A row of a feed's content list
 */
public interface FeedListEntry {
}
