// Stand-in for the host map application (not part of the plug-in): a response that could not be read.
package atak.core;

public class DataException extends Exception {

    public DataException(String message) {
        super(message);
    }

    public DataException(String message, Throwable cause) {
        super(message, cause);
    }
}
