// Stand-in for the host map application (not part of the plug-in): HTTP failure carrying the status code.
package atak.core;

import java.io.IOException;

public class HttpException extends IOException {

    private final int statusCode;

    public HttpException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
