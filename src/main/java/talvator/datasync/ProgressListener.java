package talvator.datasync;

/**
 * Listener for read progress updates
 */
public interface ProgressListener {
    /**
     * Receives the byte count of each read.
     */
    void numRead(int bytesRead);
}
