package talvator.datasync;

/**
 * Something sorted by a time, newest first
 */
public interface TimeSortable {

    /** Time in milliseconds */
    long getSortTime();
}
