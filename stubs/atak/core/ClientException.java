// Stand-in for the host map application (not part of the plug-in): request rejected by the server (4xx).
package atak.core;

public class ClientException extends ConnectionException {

    public ClientException(String message, int statusCode) {
        super(message, statusCode);
    }
}
