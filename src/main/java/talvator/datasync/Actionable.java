package talvator.datasync;

/**
 * Marks timeline entries that offer actions in their context menu
 */
public interface Actionable {
}
