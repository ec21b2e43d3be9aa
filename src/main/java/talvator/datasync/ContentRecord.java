package talvator.datasync;

/**
 * Stored state flags of a log entry
 */
public class ContentRecord extends ContentBase {
}
