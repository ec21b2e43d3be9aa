// Stand-in for the host map application (not part of the plug-in): server failure (5xx) or no answer.
package atak.core;

public class ServerException extends ConnectionException {

    public ServerException(String message, int statusCode) {
        super(message, statusCode);
    }
}
