/*
 * Wraps the result of an ApiRequest: the HTTP status, the extras Bundle and, when present, the
 * "response_json" string parsed into JSONData. Callers get instances through create, which uses
 * reflection to build the subclass named by the request's getResponseClass and falls back to a
 * plain ApiResponse. Status, body, feed and server URL are then read through the getters. The feed
 * and server URL are taken from the originating request.
 */
package talvator.datasync;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;

public class ApiResponse {

    private static final String LOG_TAG = "AbstractResponse";

    protected final ApiRequest request;
    protected final Bundle extras;
    protected final int httpStatus;

    protected final JSONData responseData;

    /**
     * Parsing happens once, here. A missing Bundle, a value that is not a string, an empty string
     * or any parse exception leaves responseData null instead of failing construction.
     */
    protected ApiResponse(ApiRequest request, Bundle extras,
                          int httpStatus) {
        this.request = request;
        this.extras = extras;
        this.httpStatus = httpStatus;
        JSONData tmpResponseData = null;
        try {
            if (extras != null) {
                Object obj = extras.get("response_json");
                if (obj instanceof String) {
                    String json = (String) obj;
                    if (!FileSystemUtils.isEmpty(json)) {
                        tmpResponseData = new JSONData(json, true);
                    }
                }
            }
        } catch (Exception ignore) {
        }
        this.responseData = tmpResponseData;
    }

    @NonNull
    public static ApiResponse create(ApiRequest request,
                                     Bundle responseExtras, int httpStatus) {
        // Built first so that a usable plain response is returned when there is no request, no
        // response class, no matching constructor, or when reflection throws.
        ApiResponse retval = new ApiResponse(request, responseExtras,
                httpStatus);

        if (request != null) {
            Class<?> clazz = request.getResponseClass();
            if (clazz != null) {
                try {
                    Constructor<?>[] ctors = clazz.getConstructors();
                    Constructor<?> requestCtor = null;
                    Constructor<?> apiReqCtor = null;
                    for (Constructor<?> ctor : ctors) {
                        if (Modifier.isPublic(ctor.getModifiers())) {
                            final Class<?>[] params = ctor.getParameterTypes();
                            // Only public constructors taking (ApiRequest type, Bundle, int)
                            // qualify. One whose first parameter is exactly the request's runtime
                            // class wins over one declared with ApiRequest itself. Constructors
                            // typed with any other ApiRequest subclass are ignored.
                            if (params.length == 3 &&
                                    params[1] == Bundle.class &&
                                    params[2] == Integer.TYPE &&
                                    ApiRequest.class.isAssignableFrom(params[0])) {
                                if (params[0] == request.getClass()) {
                                    requestCtor = ctor;
                                } else if (params[0] == ApiRequest.class) {
                                    apiReqCtor = ctor;
                                }
                            }
                        }
                    }
                    // Example: for a request of class FooRequest whose response class declares
                    // both (FooRequest, Bundle, int) and (ApiRequest, Bundle, int), the first is
                    // used. If only the second exists, it is used instead.
                    if (requestCtor == null) {
                        requestCtor = apiReqCtor;
                    }

                    if (requestCtor != null) {
                        retval = (ApiResponse) requestCtor
                                .newInstance(request, responseExtras, httpStatus);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Failed to create response for "
                            + request.getTag(), e);
                }
            }
        }
        return retval;
    }

    public Bundle getExtras() {
        return this.extras;
    }

    public int getStatus() {
        return this.httpStatus;
    }

    public Feed getFeed() {
        return this.request.getFeed();
    }

    public JSONData getData() {
        return responseData;
    }

    /**
     * @return The response body as the operation stored it, or null
     */
    public String getBody() {
        // Reads the raw string from extras rather than from responseData, so the body is available
        // even when JSON parsing failed.
        return extras != null ? extras.getString("response_json") : null;
    }

    public String getServerUrl() {
        return this.request.getServerConnectString();
    }

    public boolean isSuccess() {
        // Only 200, 201 and 202 count as success. Any other code, including other 2xx values, is
        // treated as a failure.
        return this.httpStatus == HttpURLConnection.HTTP_OK ||
                this.httpStatus == HttpURLConnection.HTTP_CREATED ||
                this.httpStatus == HttpURLConnection.HTTP_ACCEPTED;
    }

    /**
     * @return True if the failed request should be sent again
     */
    public boolean shouldRetry() {
        // Returns false here. A subclass built by create can override it to ask for a resend.
        return false;
    }

}
