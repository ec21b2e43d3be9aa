package talvator.datasync;

/**
 * Changes to local content reported to content listeners
 */
public class LocalContentEvent {

    /**
     * One changed item
     */
    public static class Change {
    }
}
