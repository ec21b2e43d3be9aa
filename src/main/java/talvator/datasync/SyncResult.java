package talvator.datasync;

/**
 * Result of a sync operation
 */
public enum SyncResult {
    /**
     * Four outcomes, and code branching on a result should handle each one.
     */
    SUCCESS,
    FAILED,
    DEFERRED,
    OFFLINE
}
