package talvator.datasync;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Filter stream whose subclasses can hook before and after each write and decide how I/O errors
 * are handled.
 */
public class ErrorHandlingOutputStream extends FilterOutputStream
{
    public ErrorHandlingOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * Runs before the delegate write; an IOException thrown here skips the write and goes to
     * handleError.
     */
    protected void onBeforeWrite(int length) throws IOException {
    }

    protected void onAfterWrite(int length) throws IOException {
    }

    protected void handleError(IOException e) throws IOException {
        // By default the exception is rethrown; an override that returns normally swallows the
        // failure.
        throw e;
    }
    
    /**
     * Closes the output stream.
     *
     * @exception IOException if an error occurs
     */
    @Override
    public void close() throws IOException {
        try {
            out.close();
        } catch (IOException e) {
            handleError(e);
        }
    }

    /**
     * Flushes the output stream.
     *
     * @exception IOException if an error occurs
     */
    @Override
    public void flush() throws IOException {
        try {
            out.flush();
        } catch (IOException e) {
            handleError(e);
        }
    }
    
    /**
     * Writes to the output stream.
     *
     * @param   b   The byte to write
     *
     * @exception IOException if an error occurs
     */
    @Override
    public void write(int b) throws IOException {
        try {
            onBeforeWrite(1);
            out.write(b);
            // onAfterWrite runs only if the write succeeded.
            onAfterWrite(1);
        } catch (IOException e) {
            handleError(e);
        }
    }
    
    /**
     * Writes to the output stream.
     *
     * @param   b   An array of bytes to write to the output file
     *
     * @exception IOException if an error occurs
     */
    @Override
    public void write(byte[] b) throws IOException {
        try {
            // A null array counts as length 0 for the hooks; the delegate still receives the null.
            final int len = b != null ? b.length : 0;

            onBeforeWrite(len);
            out.write(b);
            onAfterWrite(len);
        } catch (IOException e) {
            handleError(e);
        }
    }
    
    /**
     * Writes to the output stream.
     *
     * @param   b   An array of bytes to write to the output file
     * @param   off   An integer offset into the array
     * @param   len   The number of bytes to write from the array
     *
     * @exception IOException if an error occurs
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        try {
            onBeforeWrite(len);
            out.write(b, off, len);
            onAfterWrite(len);
        } catch (IOException e) {
            handleError(e);
        }
    }
}
