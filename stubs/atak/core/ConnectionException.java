// Stand-in for the host map application (not part of the plug-in): request failure with its HTTP status (-1 when none).
package atak.core;

public class ConnectionException extends Exception {

    private final int statusCode;

    public ConnectionException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
