// Stand-in for the host map application (not part of the plug-in): status code and body of an HTTP response.
package atak.core;

public class HttpResponse {

    private int statusCode;
    private final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getBody() {
        return body;
    }
}
