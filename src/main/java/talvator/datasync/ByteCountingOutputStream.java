package talvator.datasync;

import java.io.OutputStream;

/**
 * Output stream that counts how many bytes have been written to it
 */
public class ByteCountingOutputStream extends ErrorHandlingOutputStream {

    /**
     * Guarded by this object's lock; it counts bytes as they are handed to the wrapped stream.
     */
    private long byteCount = 0;

    public ByteCountingOutputStream(OutputStream wrappedStream) {
        super(wrappedStream);
    }

    /**
     * Increments the byte count by the specified value before sending bytes to the output stream
     */
    @Override
    protected synchronized void onBeforeWrite(int len) {
        // Counted before the write, so bytes of a write that then fails are still included.
        byteCount += len;
    }

    /**
     * @return Get the total number of bytes sent to the output since this stream was opened
     *         or the count was last reset
     */
    public synchronized long getByteCount() {
        return byteCount;
    }

    /**
     * Resets the byte count back to zero after returning the current count.
     * @return The current byte count
     */
    public synchronized long getAndResetCount() {
        long ret = byteCount;
        byteCount = 0;
        return ret;
    }

    /**
     * Resets the byte count back to zero after returning the current count.
     * @return The current byte count
     */
    public int getAndResetIntCount() {
        long count = getAndResetCount();
        if (count > Integer.MAX_VALUE) {
            throw new ArithmeticException("The byte count " + count 
                    + " is too large to be converted to an int");
        }
        return (int) count;
    }

    /**
     * @return Get the total number of bytes sent to the output since this stream was opened
     *         or the count was last reset
     */
    public int getCount() {
        long count = getByteCount();
        if (count > Integer.MAX_VALUE) {
            throw new ArithmeticException("The byte count " + count 
                    + " is too large to be converted to an int");
        }
        return (int) count;
    }
    
}
