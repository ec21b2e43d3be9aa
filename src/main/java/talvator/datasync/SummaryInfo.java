package talvator.datasync;

/**
 * Title and description shown in place of a feed's own
 */
public interface SummaryInfo {

    String getTitle();

    String getDescription();
}
