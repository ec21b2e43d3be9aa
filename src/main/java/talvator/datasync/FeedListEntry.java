/*
 * Contract for rows of a feed's content list: selection state, time, summary text and sort key.
 */
package talvator.datasync;

/**
 * A row of a feed's content list
 */
public interface FeedListEntry {

    boolean isSelected();

    long getTimestamp();

    String getSummary();

    /**
     * @return Sort key: groups (0) before single items (1)
     */
    int getSortOrder();
}
