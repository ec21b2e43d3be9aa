package talvator.datasync;

/**
 * Interface for a sortable item with size/date properties
 */
public interface SortableItem {
    /**
     * May hold a timestamp rather than a byte count, as recent activity items do.
     */
    long getSize();

    String getSizeText();
}
